package fr.quabemex.trophicnetwork.core.query.source;

/**
 * Creates empty query sources of each kind; the batch and the parsers fill them in through setData.
 */
public interface QuerySourceFactory {

	/** @return a new always query */
	QuerySourceAlways newQueryAlways();

	/** @return a new never query */
	QuerySourceNever newQueryNever();

	/** @return a new reachable query */
	QuerySourceReachable newQueryReachable();

	/** @return a new timed reachable query */
	QuerySourceTimedReachable newQueryTimedReachable();

	/** @return a new synthesis query */
	QuerySourceSynthesis newQuerySynthesis();

	/** @return a new which-date query */
	QuerySourceWhichDate newQueryWhichDate();

	/** @return a new which-states query */
	QuerySourceWhichStates newQueryWhichState();

}
