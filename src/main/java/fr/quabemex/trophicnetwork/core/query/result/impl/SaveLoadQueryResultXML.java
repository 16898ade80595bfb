package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResult;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultElement;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultFactory;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The SaveLoadQueryResultXML class saves a list of query results in an XML file
 * (QueryResult.xml of a saved ecosystem, or an exported file) and loads it back.
 * The root element holds one query element per result, written through
 * {@link QueryResultXMLVisitor} and read back by the algorithm that its type
 * attribute names.
 */
public class SaveLoadQueryResultXML {

	/**
	 * Save the specified results to the specified XML file, overwriting the
	 * file if it already exists. The output can be either one of the codes of
	 * {@link IOAlgoUtilities}.
	 * 
	 * @param results
	 *            the results to save, in their order
	 * @param filename
	 *            the pathname of the XML file to create
	 * @return an integer representing the issue of the save
	 */
	public static int save(List<QueryResult<?, ?, ?>> results, String filename) {
		// Null arguments are rejected before any document is built or any file is touched.
		if (results == null || filename == null) {
			return IOAlgoUtilities.COULD_NOT_CREATE_FILE;
		}
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
		} catch (ParserConfigurationException e) {
			return IOAlgoUtilities.TRANSFORMATION_ERROR;
		}
		// The root is written even for an empty list. Such a file holds only the root and loads
		// back as an empty list.
		Element root = document.createElement(QueryResultDOMElementIOAlgo.TAG_QUERIES);
		QueryResultDOMVisitor visitor = new QueryResultXMLVisitor(
				QueryResultXMLAlgoFactory.getInstance());
		for (QueryResult<?, ?, ?> result : results) {
			// A result that can not be written fails the whole save, so no result is lost
			// silently.
			Element element = result.accept(document, visitor);
			if (element == null) {
				return IOAlgoUtilities.TRANSFORMATION_ERROR;
			}
			root.appendChild(element);
		}
		// The file is written only once every result has its element, so a failed result returns
		// before the file is written.
		document.appendChild(root);
		return IOAlgoUtilities.write(document, filename);
	}

	/**
	 * Load the results of the given XML file using the specified factory.
	 * 
	 * @param filename
	 *            the pathname of the XML file to read
	 * @param factory
	 *            the factory creating the results
	 * @return the results in the file order (possibly empty), or null if the
	 *         file can not be read or one of its queries is malformed
	 */
	public static List<QueryResult<?, ?, ?>> load(String filename,
			QueryResultFactory factory) {
		if (factory == null) {
			return null;
		}
		// An unreadable file, or one whose root does not match, makes the load fail as a whole.
		Node root = IOAlgoUtilities.readRoot(filename, QueryResultDOMElementIOAlgo.TAG_QUERIES);
		if (root == null) {
			return null;
		}
		List<QueryResult<?, ?, ?>> results = new ArrayList<>();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Text nodes, such as the whitespace between query elements, are skipped, so indented
			// files load too.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				QueryResultDOMElementIOAlgo algo = getAlgo(((Element) node)
						.getAttribute(QueryResultDOMElementIOAlgo.TAG_TYPE));
				// Like the parsers, a malformed query rejects the whole file rather than
				// giving a partial list.
				QueryResultElement result = algo != null ? algo.parse(node, factory) : null;
				// This also rejects a null result, whether it comes from an unknown type or a
				// failed parse.
				if (!(result instanceof QueryResult)) {
					return null;
				}
				results.add((QueryResult<?, ?, ?>) result);
			}
		}
		return results;
	}

	/**
	 * Returns the algorithm of the given result type name.
	 */
	private static QueryResultDOMElementIOAlgo getAlgo(String type) {
		// The type names map to the same algorithms that save uses through the visitor.
		QueryResultDOMAlgoFactory algos = QueryResultXMLAlgoFactory.getInstance();
		switch (type) {
		case QueryResultDOMElementIOAlgo.TYPE_ALWAYS:
			return algos.getAlgoQueryAlways();
		case QueryResultDOMElementIOAlgo.TYPE_NEVER:
			return algos.getAlgoQueryNever();
		case QueryResultDOMElementIOAlgo.TYPE_REACHABLE:
			return algos.getAlgoQueryReachable();
		case QueryResultDOMElementIOAlgo.TYPE_TIMED_REACHABLE:
			return algos.getAlgoQueryTimedReachable();
		case QueryResultDOMElementIOAlgo.TYPE_WHICH_DATE:
			return algos.getAlgoQueryWhichDate();
		case QueryResultDOMElementIOAlgo.TYPE_WHICH_STATE:
			return algos.getAlgoQueryWhichState();
		case QueryResultDOMElementIOAlgo.TYPE_SYNTHESIS:
			return algos.getAlgoQuerySynthesis();
		// An unknown type name has no algorithm, and load treats it as a malformed query.
		default:
			return null;
		}
	}
}
