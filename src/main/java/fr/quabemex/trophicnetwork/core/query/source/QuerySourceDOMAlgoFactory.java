package fr.quabemex.trophicnetwork.core.query.source;

/**
 * Hands out one DOM read/write algorithm per query kind, matching the QueryType constants one to
 * one.
 */
public interface QuerySourceDOMAlgoFactory {

	/** @return the algorithm for always queries */
	QuerySourceDOMElementIOAlgo getAlgoQueryAlways();

	/** @return the algorithm for never queries */
	QuerySourceDOMElementIOAlgo getAlgoQueryNever();

	/** @return the algorithm for reachable queries */
	QuerySourceDOMElementIOAlgo getAlgoQueryReachable();

	/** @return the algorithm for timed reachable queries */
	QuerySourceDOMElementIOAlgo getAlgoQueryTimedReachable();

	/** @return the algorithm for which-date queries */
	QuerySourceDOMElementIOAlgo getAlgoQueryWhichDate();

	/** @return the algorithm for which-states queries */
	QuerySourceDOMElementIOAlgo getAlgoQueryWhichState();

	/** @return the algorithm for synthesis queries */
	QuerySourceDOMElementIOAlgo getAlgoQuerySynthesis();

}
