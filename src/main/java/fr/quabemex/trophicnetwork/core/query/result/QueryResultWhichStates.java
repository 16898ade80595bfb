/*
 * WHICH_STATE result: one Integer input, and a list of string-to-string maps as the outcome.
 */
package fr.quabemex.trophicnetwork.core.query.result;

import fr.quabemex.trophicnetwork.core.query.QueryType;

import java.util.List;
import java.util.Map;

public interface QueryResultWhichStates extends
	QueryResult<Integer, Void, List<Map<String, String>>> {
    final public static QueryType TYPE = QueryType.WHICH_STATE;
}
