/*
 * Enumerates the seven query kinds; each result interface pins one as TYPE.
 */
package fr.quabemex.trophicnetwork.core.query;

public enum QueryType {
    ALWAYS, NEVER, REACHABLE, TIMED_REACHABLE, WHICH_DATE, WHICH_STATE, SYNTHESIS;
}
