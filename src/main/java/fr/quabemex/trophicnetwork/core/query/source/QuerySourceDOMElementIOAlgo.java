package fr.quabemex.trophicnetwork.core.query.source;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes one query source as an XML element and renders it as one line of text. The tag
 * and type strings below form the saved batch format, so changing them breaks reading of files
 * written earlier.
 */
public interface QuerySourceDOMElementIOAlgo {

	/** Root tag of a batch file. */
	public final static String TAG_QUERIES = "queries";
	/** Tag of one query. */
	public final static String TAG_QUERY = "query";
	/** Attribute holding the kind of a query. */
	public final static String TAG_TYPE = "type";
	/**
	 * Type names of the query kinds; the which-states one is "whichstate", unlike the result
	 * files.
	 */
	public final static String TYPE_ALWAYS = "always";
	/** Type name of never queries. */
	public final static String TYPE_NEVER = "never";
	/** Type name of reachable queries. */
	public final static String TYPE_REACHABLE = "reachable";
	/** Type name of timed reachable queries. */
	public final static String TYPE_TIMED_REACHABLE = "timed_reachable";
	/** Type name of which-date queries. */
	public final static String TYPE_WHICH_DATE = "whichdate";
	/** Type name of which-states queries. */
	public final static String TYPE_WHICH_STATE = "whichstate";
	/** Type name of synthesis queries. */
	public final static String TYPE_SYNTHESIS = "synthesis";

	/**
	 * Generates the XML element of a query.
	 * 
	 * @param document
	 *            the document in which the element is created
	 * @param element
	 *            the query to write
	 * @return the element, or null if the query is of another kind or incomplete
	 */
	public Element generate(Document document, QuerySourceElement element);

	/**
	 * Parses a query element; species are looked up by id in the ecosystem.
	 * 
	 * @param node
	 *            the query element
	 * @param factory
	 *            creates the concrete query
	 * @param ecosystem
	 *            the ecosystem whose species the query names
	 * @return the query, or null if the element is malformed
	 */
	public QuerySourceElement parse(Node node, QuerySourceFactory factory,
			EcoSystem ecosystem);

	/**
	 * Renders a query as one line of text, as shown in the batch list.
	 * 
	 * @param element
	 *            the query to render
	 * @return the text
	 */
	public String prettyPrint(QuerySourceElement element);

}
