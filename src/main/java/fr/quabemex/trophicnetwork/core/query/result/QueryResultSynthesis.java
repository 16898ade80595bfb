/*
 * Synthesis result: two Integer inputs and a result mapping one string key to another, then to a
 * list of integers.
 */
package fr.quabemex.trophicnetwork.core.query.result;

import fr.quabemex.trophicnetwork.core.query.QueryType;

import java.util.List;
import java.util.Map;

public interface QueryResultSynthesis
        extends
        QueryResult<Integer, Integer, Map<String, Map<String, List<Integer>>>> {
    final public static QueryType TYPE = QueryType.SYNTHESIS;

}
