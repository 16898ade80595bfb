/*
 * ALWAYS result: string-to-strings map input, no second input (Void), and a Boolean outcome.
 */
package fr.quabemex.trophicnetwork.core.query.result;

import fr.quabemex.trophicnetwork.core.query.QueryType;

import java.util.Collection;
import java.util.Map;

public interface QueryResultAlways extends
        QueryResult<Map<String, Collection<String>>, Void, Boolean> {
    final public static QueryType TYPE = QueryType.ALWAYS;

}
