/*
 * Gives each result an error message and a Trace, beside visitor and printer support.
 */
package fr.quabemex.trophicnetwork.core.query.result;

public interface QueryResultBase extends QueryResultElement {

    public void setErrorMessage(String errorMessage);

    public String getErrorMessage();

    public void setTrace(Trace trace);

    public Trace getTrace();

}
