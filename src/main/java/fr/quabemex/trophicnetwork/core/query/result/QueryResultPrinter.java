/*
 * Renders results as text, with one print method per result kind, each returning the rendered
 * string. QueryResultElement.print takes a printer, so a result can reach the method for its own
 * type; separate implementations of this interface can then render the same result in different
 * formats.
 */
package fr.quabemex.trophicnetwork.core.query.result;

public interface QueryResultPrinter {

    // ======= QueryAlways ======= //

    public String printQueryAlways(QueryResultAlways qr);

    // ======= QueryReachable ======= //

    public String printQueryReachable(QueryResultReachable qr);

    // ======= QueryNever ======= //

    public String printQueryNever(QueryResultNever qr);

    // ======= QueryTimedReachable ======= //

    public String printQueryTimedReachable(QueryResultTimedReachable qr);

    // ======= QueryWhichDate ======= //

    public String printQueryWhichDate(QueryResultWhichDate qr);

    // ======= QueryWhichState ======= //

    public String printQueryWhichState(QueryResultWhichStates qr);

    // ======= QuerySynthesis ======= //

    public String printQuerySynthesis(QueryResultSynthesis qr);

}
