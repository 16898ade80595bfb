package fr.quabemex.trophicnetwork.core.ecosystem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface of visitable DOM element concept according to a EcoSystemDOMVisitor
 * 
 */
public interface EcoSystemDOMElement {

	/**
	 * Generate a DOM representation according the visitor
	 * 
	 * @param document
	 *            the document used to create the element (contextual factory)
	 * @param visitor
	 *            the visitor who generates the representation
	 * @return the generated element according to the given document and visitor
	 */
	Element accept(Document document, EcoSystemDOMVisitor visitor);
}
