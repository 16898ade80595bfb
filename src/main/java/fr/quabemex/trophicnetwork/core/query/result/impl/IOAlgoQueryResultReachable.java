/*
 * Maps "reachable" query results to and from a DOM element and formats them for display as HTML or
 * text. generate builds a query element of type "reachable" holding condition1, condition2 and
 * result children, in that order. parse expects exactly that order at child indexes 0 to 2, so the
 * layouts written and read must stay aligned. IOAlgoDataProcessor does the per-value conversion,
 * driven by each child's type attribute. Elements of another kind give null from generate and
 * parse, and the translated "Error" text from the print methods.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultElement;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultReachable;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parsers of QueryResultReachable.
 */
public class IOAlgoQueryResultReachable implements QueryResultDOMElementIOAlgo {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo
	 * #generate(org.w3c.dom.Document,
	 * fr.quabemex.trophicnetwork.core.query.result
	 * .QueryResultElement)
	 */
	public Element generate(final Document doc, final QueryResultElement element) {

		QueryResultReachable query = null;

		try {
			// The cast is the kind check: an element of another query kind throws here, and null
			// is returned.
			query = (QueryResultReachable) element;
		} catch (final ClassCastException e) {
			return null; // not supported
		}

		final Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "reachable");

		final Map<String, Collection<String>> data1 = query.getData1();

		// The first condition is required. When it is null, or generateData cannot produce a node
		// for it, nothing is written for this query.
		if (data1 != null) {
			final Element eleCond1 = doc.createElement("condition1");

			final Node dataNode = IOAlgoDataProcessor.generateData(query
					.getData1(), doc, eleCond1, "type");
			if (dataNode != null) {
				eleCond1.appendChild(dataNode);
				eleQuery.appendChild(eleCond1);

				final Element eleCond2 = doc.createElement("condition2");
				// The returned node is not appended for condition2. The element itself is still
				// added, and parse later rejects it unless it holds a type attribute.
				IOAlgoDataProcessor.generateData(query.getData2(),
						doc, eleCond2, "type");
				eleQuery.appendChild(eleCond2);

				final Element eleResult = doc.createElement("result");

				Node nodeResult = IOAlgoDataProcessor.generateData(query
						.getResult(), doc, eleResult, "type");
				// A null result becomes the text "failed" inside the result element, not an empty
				// element.
				if (nodeResult == null) {
					nodeResult = doc.createTextNode("failed");
				}
				eleResult.appendChild(nodeResult);
				eleQuery.appendChild(eleResult);

				return eleQuery;
			}
			return null; // not supported
		}
		return null; // not supported
	}

	@SuppressWarnings("unchecked")
	public QueryResultElement parse(final Node node,
			final QueryResultFactory factory) {

		// A childless node fails at once, because three children are required.
		if ((node == null) || (!node.hasChildNodes())) {
			return null; // not supported
		}

		// This new object is only returned when every following check passes; otherwise it is
		// dropped.
		final QueryResultReachable query = factory.newQueryReachable();

		// Reading is positional. Text nodes also count as children, so whitespace before
		// condition1 or between elements shifts the indexes and leads to null.
		final NodeList nodeList = node.getChildNodes();
		int currentNodeIndex = 0;
		Node currentNode = nodeList.item(currentNodeIndex++);

		Map<String, Collection<String>> data1 = null;
		Void data2 = null;
		Boolean result = null;

		// The name check and the attribute check apply to each of the three children in turn.
		if ((currentNode == null) || (!"condition1".equals(currentNode
				.getNodeName())) || (!currentNode.hasAttributes())) {
			return null; // not supported
		}

		Node typeAttrNode = currentNode.getAttributes().getNamedItem("type");
		if (typeAttrNode != null) {

			final String type = typeAttrNode.getNodeValue();

			if (type != null) {
				try {
					// Generic types are erased, so this cast only proves the value is some Map;
					// the String keys and Collection values are not checked.
					data1 = (Map<String, Collection<String>>) IOAlgoDataProcessor
							.parseData(currentNode.getFirstChild(), type);
				} catch (final ClassCastException e) {
					return null; // not supported	
				}

			} else {
				return null; // not supported
			}

		} else {
			return null; // not supported
		}

		currentNode = nodeList.item(currentNodeIndex++);

		if ((currentNode == null) || (!"condition2".equals(currentNode
				.getNodeName())) || (!currentNode.hasAttributes())) {
			return null; // not supported
		}

		typeAttrNode = currentNode.getAttributes().getNamedItem("type");
		if (typeAttrNode != null) {

			final String type = typeAttrNode.getNodeValue();

			if (type != null) {
				try {
					// The only value that passes a cast to Void is null, so condition2 parses only
					// when parseData yields null; anything else rejects the query.
					data2 = (Void) IOAlgoDataProcessor
							.parseData(currentNode.getFirstChild(), type);
				} catch (final ClassCastException e) {
					return null; // not supported	
				}

			} else {
				return null; // not supported
			}

		} else {
			return null; // not supported
		}

		// Any children after the result element are never read.
		currentNode = nodeList.item(currentNodeIndex++);

		if ((currentNode == null) || (!"result".equals(currentNode
				.getNodeName())) || (!currentNode.hasAttributes())) {
			return null; // not supported
		}

		typeAttrNode = currentNode.getAttributes().getNamedItem("type");
		if (typeAttrNode != null) {
			final String type = typeAttrNode.getNodeValue();
			if (type == null) {
				return null; // not supported
			}

			try {
				// A parsed value that is not a Boolean rejects the query, while a null value is
				// kept as an unknown result.
				result = (Boolean) IOAlgoDataProcessor.parseData(currentNode
						.getFirstChild(), type);
			} catch (final ClassCastException e) {
				return null; // not supported	
			}
		} else {
			return null; // not supported
		}

		// Data and result are set together, only after all three parts have been read.
		query.setData(data1, data2);
		query.setResult(result);

		return query;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo
	 * #printHtml(fr.quabemex.trophicnetwork.core.
	 * query.result.QueryResultElement)
	 */
	public String printHtml(final QueryResultElement element) {

		QueryResultReachable query = null;

		try {
			query = (QueryResultReachable) element;
		} catch (final ClassCastException e) {
			return Translator.translate("Error"); // not supported
		}

		// The HTML shows a magenta heading, then the first condition's states, then a coloured
		// result.
		String s = "<font color=#FF00FF>" + Translator.translate("Reachable Query")
				+ ":</font><br>" + Translator.translate("States") + ":<br>"
				+ IOAlgoDataProcessor.printDataInHtml(query.getData1())
				+ "<br>" + Translator.translate("Result") 
				+ ": ";

		// The result is green when true, red when false, and uncoloured when null; printDataInHtml
		// formats the value in all three cases.
		if (query.getResult() == null) {
			s += IOAlgoDataProcessor.printDataInHtml(query.getResult()) + "<br>";
		} else {
			if (query.getResult()) {
				s += "<font color=#00FF00>"
						+ IOAlgoDataProcessor.printDataInHtml(query.getResult())
						+ "</font>" + "<br>";
			} else {
				s += "<font color=#FF0000>"
						+ IOAlgoDataProcessor.printDataInHtml(query.getResult())
						+ "</font>" + "<br>";
			}

		}
		return s;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo
	 * #printText(fr.quabemex.trophicnetwork.core.
	 * query.result.QueryResultElement)
	 */
	public String printText(final QueryResultElement element) {

		QueryResultReachable query = null;

		try {
			query = (QueryResultReachable) element;
		} catch (final ClassCastException e) {
			return Translator.translate("Error"); // not supported
		}

		// Plain text gives the same content as the HTML, without colour, on lines separated by
		// newline.
		return Translator.translate("Reachable Query") + newline
				+ Translator.translate("States") + ":" + newline
				+ IOAlgoDataProcessor.printDataInText(query.getData1()) + newline
				+ Translator.translate("Result") + ": "
				+ IOAlgoDataProcessor.printDataInText(query.getResult()) + newline;
	}
}
