package fr.quabemex.trophicnetwork.core.query.source;

import fr.quabemex.trophicnetwork.core.query.QueryType;

/**
 * Asks which stable situations can hold at the date held by the first input.
 */
public interface QuerySourceWhichStates extends QuerySource<Integer, Void> {

	/** The kind of every query of this type. */
	final public static QueryType TYPE = QueryType.WHICH_STATE;

}
