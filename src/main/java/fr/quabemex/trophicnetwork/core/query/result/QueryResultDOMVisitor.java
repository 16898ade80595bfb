package fr.quabemex.trophicnetwork.core.query.result;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a DOM Element for a query result, with one visit method per result type, so each of the
 * seven kinds is handled without casts. It pairs with QueryResultElement.accept, which receives
 * the Document and this visitor and returns the Element; the Document is passed through so every
 * created node belongs to it.
 */
public interface QueryResultDOMVisitor {

    // ======= QueryAlways ======= //

    public Element visitQueryAlways(Document document, QueryResultAlways qr);

    // ======= QueryNever ======= //

    public Element visitQueryNever(Document document, QueryResultNever qr);

    // ======= QueryReachable ======= //

    public Element visitQueryReachable(Document document, QueryResultReachable qr);

    // ======= QueryTimedReachable ======= //

    public Element visitQueryTimedReachable(Document document,
            QueryResultTimedReachable qr);

    // ======= QueryWhichDate ======= //

    public Element visitQueryWhichDate(Document document, QueryResultWhichDate qr);

    // ======= QueryWhichState ======= //

    public Element visitQueryWhichState(Document document,
            QueryResultWhichStates qr);

    // ======= QuerySynthesis ======= //

    public Element visitQuerySynthesis(Document document, QueryResultSynthesis qr);

}
