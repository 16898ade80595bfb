package fr.quabemex.trophicnetwork.core.query.source;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Visitor that builds the DOM element for each query kind; the element is created in the given
 * document and returned to the caller to attach.
 */
public interface QuerySourceDOMVisitor {

	/**
	 * Builds the element of a always query.
	 * 
	 * @param document
	 *            the document in which the element is created
	 * @param query
	 *            the query to write
	 * @return the element, or null on failure
	 */
	public Element visitQueryAlways(Document document, QuerySourceAlways query);

	/**
	 * Builds the element of a never query.
	 * 
	 * @param document
	 *            the document in which the element is created
	 * @param query
	 *            the query to write
	 * @return the element, or null on failure
	 */
	public Element visitQueryNever(Document document, QuerySourceNever query);

	/**
	 * Builds the element of a reachable query.
	 * 
	 * @param document
	 *            the document in which the element is created
	 * @param query
	 *            the query to write
	 * @return the element, or null on failure
	 */
	public Element visitQueryReachable(Document document, QuerySourceReachable query);

	/**
	 * Builds the element of a timed reachable query.
	 * 
	 * @param document
	 *            the document in which the element is created
	 * @param query
	 *            the query to write
	 * @return the element, or null on failure
	 */
	public Element visitQueryTimedReachable(Document document, QuerySourceTimedReachable query);

	/**
	 * Builds the element of a which-date query.
	 * 
	 * @param document
	 *            the document in which the element is created
	 * @param query
	 *            the query to write
	 * @return the element, or null on failure
	 */
	public Element visitQueryWhichDate(Document document, QuerySourceWhichDate query);

	/**
	 * Builds the element of a which-states query.
	 * 
	 * @param document
	 *            the document in which the element is created
	 * @param query
	 *            the query to write
	 * @return the element, or null on failure
	 */
	public Element visitQueryWhichState(Document document, QuerySourceWhichStates query);

	/**
	 * Builds the element of a synthesis query.
	 * 
	 * @param document
	 *            the document in which the element is created
	 * @param query
	 *            the query to write
	 * @return the element, or null on failure
	 */
	public Element visitQuerySynthesis(Document document, QuerySourceSynthesis query);

}
