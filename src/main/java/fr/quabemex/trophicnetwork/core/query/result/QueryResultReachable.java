/*
 * REACHABLE result with the same type shape as ALWAYS and NEVER: a map input, Void, and a Boolean.
 */
package fr.quabemex.trophicnetwork.core.query.result;

import fr.quabemex.trophicnetwork.core.query.QueryType;

import java.util.Collection;
import java.util.Map;

public interface QueryResultReachable extends QueryResult<Map<String, Collection<String>>, Void, Boolean> {

    final public static QueryType TYPE = QueryType.REACHABLE;

}
