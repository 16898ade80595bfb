/*
 * NEVER result: string-to-strings map input, no second input (Void), and a Boolean outcome, the
 * same shape as ALWAYS.
 */
package fr.quabemex.trophicnetwork.core.query.result;

import fr.quabemex.trophicnetwork.core.query.QueryType;

import java.util.Collection;
import java.util.Map;

public interface QueryResultNever extends QueryResult<Map<String, Collection<String>>, Void, Boolean> {
    final public static QueryType TYPE = QueryType.NEVER;

}
