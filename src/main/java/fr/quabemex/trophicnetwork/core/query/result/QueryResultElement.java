/*
 * Lets a result be built into a DOM Element via a visitor, or printed via a printer.
 */
package fr.quabemex.trophicnetwork.core.query.result;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface QueryResultElement {

    public Element accept(Document document, QueryResultDOMVisitor visitor);

    public String print(QueryResultPrinter printer);

}
