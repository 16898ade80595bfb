/*
 * Hands out one DOM read and write algorithm per query kind, seven in all, matching the seven
 * QueryType values; each returned object generates, parses and prints results of its kind.
 */
package fr.quabemex.trophicnetwork.core.query.result;

public interface QueryResultDOMAlgoFactory {

    QueryResultDOMElementIOAlgo getAlgoQueryAlways();

    QueryResultDOMElementIOAlgo getAlgoQueryNever();

    QueryResultDOMElementIOAlgo getAlgoQueryReachable();

    QueryResultDOMElementIOAlgo getAlgoQueryTimedReachable();

    QueryResultDOMElementIOAlgo getAlgoQueryWhichDate();

    QueryResultDOMElementIOAlgo getAlgoQueryWhichState();

    QueryResultDOMElementIOAlgo getAlgoQuerySynthesis();

}
