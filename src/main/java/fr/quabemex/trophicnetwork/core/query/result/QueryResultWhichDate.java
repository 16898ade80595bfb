/*
 * WHICH_DATE result: string-to-strings map input, a Void second input, and an Integer outcome
 * instead of a Boolean.
 */
package fr.quabemex.trophicnetwork.core.query.result;

import fr.quabemex.trophicnetwork.core.query.QueryType;

import java.util.Collection;
import java.util.Map;

public interface QueryResultWhichDate extends
        QueryResult<Map<String, Collection<String>>, Void, Integer> {
    final public static QueryType TYPE = QueryType.WHICH_DATE;

}
