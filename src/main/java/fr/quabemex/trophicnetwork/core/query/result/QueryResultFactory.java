/*
 * Creates a new result object for each of the seven query kinds; DOM parse methods receive one to
 * build results.
 */
package fr.quabemex.trophicnetwork.core.query.result;

public interface QueryResultFactory {

    QueryResultAlways newQueryAlways();

    QueryResultNever newQueryNever();

    QueryResultReachable newQueryReachable();

    QueryResultTimedReachable newQueryTimedReachable();

    QueryResultSynthesis newQuerySynthesis();

    QueryResultWhichDate newQueryWhichDate();

    QueryResultWhichStates newQueryWhichState();

}
