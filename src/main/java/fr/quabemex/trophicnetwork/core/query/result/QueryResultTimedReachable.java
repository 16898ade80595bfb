package fr.quabemex.trophicnetwork.core.query.result;

import fr.quabemex.trophicnetwork.core.query.QueryType;

import java.util.Collection;
import java.util.Map;

/**
 * The second input is the integer time point passed to queryTimedReachable.
 */
public interface QueryResultTimedReachable extends
        QueryResult<Map<String, Collection<String>>, Integer, Boolean> {
    final public static QueryType TYPE = QueryType.TIMED_REACHABLE;

}
