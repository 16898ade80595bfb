package fr.quabemex.trophicnetwork.core.query.source;

import fr.quabemex.trophicnetwork.core.query.QueryType;

/**
 * Asks for the synthesis over time; it has no input.
 */
public interface QuerySourceSynthesis extends QuerySource<Void, Void> {

	/** The kind of every query of this type. */
	final public static QueryType TYPE = QueryType.SYNTHESIS;

}
