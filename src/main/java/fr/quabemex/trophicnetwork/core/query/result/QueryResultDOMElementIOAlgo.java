/*
 * Converts one query result to and from XML DOM nodes and renders it as HTML or plain text. The
 * string constants fix the element names and type values used in an XML document of queries, so
 * generate and parse must agree on them for a saved result to read back.
 */
package fr.quabemex.trophicnetwork.core.query.result;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface QueryResultDOMElementIOAlgo {

    /**
     * Platform line separator, read from the system property when the interface is initialized.
     */
    public final static String newline = System.getProperty("line.separator");

    public final static String TAG_QUERIES = "queries";

    public final static String TAG_QUERY = "query";
    public final static String TAG_TYPE = "type";
    /**
     * Values for the type tag, one per QueryType; spellings differ from the enum names, e.g.
     * whichstates for WHICH_STATE.
     */
    public final static String TYPE_ALWAYS = "always";
    public final static String TYPE_REACHABLE = "reachable";
    public final static String TYPE_NEVER = "never";
    public final static String TYPE_TIMED_REACHABLE = "timed_reachable";
    public final static String TYPE_SYNTHESIS = "synthesis";
    public final static String TYPE_WHICH_DATE = "whichdate";
    public final static String TYPE_WHICH_STATE = "whichstates";
    public final static String TAG_CONDITION1 = "condition1";
    public final static String TAG_CONDITION2 = "condition2";
    public final static String TAG_RESULT = "result";
    public final static String TAG_TRACE = "trace";
    public final static String TAG_TRACE_NAME = "name";
    public final static String TAG_TRACE_STATES = "states";
    public final static String TAG_TRACE_TRACELIST = "tracelist";

    public final static String TEXT_FAILED = "failed";

    public Element generate(Document document, QueryResultElement qr);

    public QueryResultElement parse(Node node, QueryResultFactory factory);

    public String printHtml(QueryResultElement qr);

    public String printText(QueryResultElement qr);

}
