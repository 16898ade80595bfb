package fr.quabemex.trophicnetwork.core.query.source;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Double-dispatch hook: each query source calls the visitor or printer method that matches its own
 * type.
 */
public interface QuerySourceElement {

	/**
	 * Builds the DOM element of this query through the visitor.
	 * 
	 * @param document
	 *            the document in which the element is created
	 * @param visitor
	 *            the visitor to call back
	 * @return the element, or null if the visitor is null or fails
	 */
	public Element accept(Document document, QuerySourceDOMVisitor visitor);

	/**
	 * Renders this query through the printer.
	 * 
	 * @param printer
	 *            the printer to call back
	 * @return the text, or null if the printer is null
	 */
	public String print(QuerySourcePrinter printer);

}
