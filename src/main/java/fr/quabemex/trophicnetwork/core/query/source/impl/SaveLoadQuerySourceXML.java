package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.query.source.QuerySource;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceElement;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceFactory;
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
 * The SaveLoadQuerySourceXML class saves the query batch in an XML file
 * (QueryBatch.xml of a saved ecosystem) and loads it back against an
 * ecosystem. The root element holds one query element per query, written
 * through {@link QuerySourceXMLVisitor} and read back by the algorithm that its
 * type attribute names. The file itself is written and read by the helpers of
 * {@link IOAlgoUtilities}, whose codes the save returns.
 */
public class SaveLoadQuerySourceXML {

	/**
	 * Save the specified queries to the specified XML file, overwriting the
	 * file if it already exists. The output is one of the codes of
	 * {@link IOAlgoUtilities}, {@link IOAlgoUtilities#OK OK} (0)
	 * on success.
	 * 
	 * @param queries
	 *            the queries to save, in their order
	 * @param filename
	 *            the pathname of the XML file to create
	 * @return an integer representing the issue of the save
	 */
	public static int save(List<QuerySource<?, ?>> queries, String filename) {
		// Nothing is written for null arguments, and an existing file is left as it was.
		if (queries == null || filename == null) {
			return IOAlgoUtilities.COULD_NOT_CREATE_FILE;
		}
		Document document;
		try {
			// The document is empty and built in memory. A builder configuration failure is
			// reported as TRANSFORMATION_ERROR.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
		} catch (ParserConfigurationException e) {
			return IOAlgoUtilities.TRANSFORMATION_ERROR;
		}
		// The root must use TAG_QUERIES, because load reads only the root found under that same
		// tag name.
		Element root = document.createElement(QuerySourceDOMElementIOAlgo.TAG_QUERIES);
		QuerySourceDOMVisitor visitor = new QuerySourceXMLVisitor(
				QuerySourceXMLAlgoFactory.getInstance());
		// Queries are written in list order, and load returns them in that same order. An empty
		// list gives a file with an empty root, which loads back as an empty list.
		for (QuerySource<?, ?> query : queries) {
			// A query that can not be written fails the whole save, so no query is lost
			// silently.
			Element element = query.accept(document, visitor);
			if (element == null) {
				return IOAlgoUtilities.TRANSFORMATION_ERROR;
			}
			root.appendChild(element);
		}
		// The root is attached only after every query has been built. The early returns above
		// happen before any write, so a failed save never overwrites an existing file.
		document.appendChild(root);
		return IOAlgoUtilities.write(document, filename);
	}

	/**
	 * Load the queries of the given XML file using the specified factory; the
	 * species they name are looked up by id in the given ecosystem.
	 * 
	 * @param filename
	 *            the pathname of the XML file to read
	 * @param factory
	 *            the factory creating the queries
	 * @param es
	 *            the ecosystem whose species the queries name
	 * @return the queries in the file order (possibly empty), or null if the
	 *         file can not be read or one of its queries is malformed
	 */
	public static List<QuerySource<?, ?>> load(String filename,
			QuerySourceFactory factory, EcoSystem es) {
		// A null factory or ecosystem gives null, the same result as an unreadable file.
		if (factory == null || es == null) {
			return null;
		}
		Node root = IOAlgoUtilities.readRoot(filename,
				QuerySourceDOMElementIOAlgo.TAG_QUERIES);
		if (root == null) {
			return null;
		}
		List<QuerySource<?, ?>> queries = new ArrayList<>();
		NodeList nodes = root.getChildNodes();
		// Only element children count, so text and comments between queries are skipped without
		// breaking the order.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// The tag name of the child is not checked. Only its type attribute chooses the
				// algorithm, and a missing or unknown type matches no name, so getAlgo returns
				// null.
				QuerySourceDOMElementIOAlgo algo = getAlgo(((Element) node)
						.getAttribute(QuerySourceDOMElementIOAlgo.TAG_TYPE));
				// Like the parsers, a malformed query rejects the whole file rather than
				// giving a partial batch.
				QuerySourceElement query = algo != null ? algo.parse(node, factory, es) : null;
				// instanceof is false for null, so this single test rejects both a query with no
				// algorithm and a failed parse.
				if (!(query instanceof QuerySource)) {
					return null;
				}
				queries.add((QuerySource<?, ?>) query);
			}
		}
		return queries;
	}

	/**
	 * Returns the algorithm of the given query type name.
	 */
	private static QuerySourceDOMElementIOAlgo getAlgo(String type) {
		QuerySourceDOMAlgoFactory algos = QuerySourceXMLAlgoFactory.getInstance();
		// These names are the saved type strings. Each one must map to the algorithm of the same
		// kind, or a saved batch reloads as the wrong kind of query.
		switch (type) {
		case QuerySourceDOMElementIOAlgo.TYPE_ALWAYS:
			return algos.getAlgoQueryAlways();
		case QuerySourceDOMElementIOAlgo.TYPE_NEVER:
			return algos.getAlgoQueryNever();
		case QuerySourceDOMElementIOAlgo.TYPE_REACHABLE:
			return algos.getAlgoQueryReachable();
		case QuerySourceDOMElementIOAlgo.TYPE_TIMED_REACHABLE:
			return algos.getAlgoQueryTimedReachable();
		case QuerySourceDOMElementIOAlgo.TYPE_WHICH_DATE:
			return algos.getAlgoQueryWhichDate();
		case QuerySourceDOMElementIOAlgo.TYPE_WHICH_STATE:
			return algos.getAlgoQueryWhichState();
		case QuerySourceDOMElementIOAlgo.TYPE_SYNTHESIS:
			return algos.getAlgoQuerySynthesis();
		// An unknown type name gives null, which makes load reject the whole file.
		default:
			return null;
		}
	}
}
