/*
 * Converts "never" query results between their object form and a DOM element, and renders them as
 * HTML or plain text. generate writes a query element of type "never" whose children are
 * condition1, condition2 and result, in that order. parse reads those children back by position in
 * the same order, so the two methods must change together. Each child carries a type attribute
 * that IOAlgoDataProcessor uses to turn the child's content back into a value. An element of
 * another kind gets null from generate and parse, and the translated "Error" text from the print
 * methods.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultElement;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultNever;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parsers of QueryResultNever.
 */
public class IOAlgoQueryResultNever implements QueryResultDOMElementIOAlgo {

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

		QueryResultNever query = null;

		try {
			// A QueryResultElement of another kind throws ClassCastException here, which becomes a
			// null return rather than an error.
			query = (QueryResultNever) element;
		} catch (final ClassCastException e) {
			return null; // not supported
		}

		final Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "never");

		final Map<String, Collection<String>> data1 = query.getData1();

		// Without a first condition no element is produced at all, so the caller gets null and the
		// result does not appear in the document.
		if (data1 != null) {
			final Element eleCond1 = doc.createElement("condition1");

			// generateData gets the condition1 element and the attribute name "type" so it can tag
			// the element with the value's kind. A null return means the value cannot be written,
			// and the whole query is dropped.
			final Node dataNode = IOAlgoDataProcessor.generateData(query
					.getData1(), doc, eleCond1, "type");
			if (dataNode != null) {
				eleCond1.appendChild(dataNode);
				eleQuery.appendChild(eleCond1);

				final Element eleCond2 = doc.createElement("condition2");
				// condition2 is appended whatever this call returns. parse still requires this
				// element to carry a type attribute, or it rejects the query.
				IOAlgoDataProcessor.generateData(query.getData2(),
						doc, eleCond2, "type");
				eleQuery.appendChild(eleCond2);

				final Element eleResult = doc.createElement("result");

				Node nodeResult = IOAlgoDataProcessor.generateData(query
						.getResult(), doc, eleResult, "type");
				// A missing result is written as the text "failed", so the result element always
				// has a child.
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

		// A query element with no children cannot hold the three required parts.
		if ((node == null) || (!node.hasChildNodes())) {
			return null; // not supported
		}

		// The factory object is created before any check, and it is simply discarded when a later
		// check returns null.
		final QueryResultNever query = factory.newQueryNever();

		// Children are read strictly at indexes 0, 1 and 2. getChildNodes also lists text nodes,
		// so whitespace between the elements (as in indented XML) puts a text node at index 0 and
		// the parse fails.
		final NodeList nodeList = node.getChildNodes();
		int currentNodeIndex = 0;
		Node currentNode = nodeList.item(currentNodeIndex++);

		Map<String, Collection<String>> data1 = null;
		Void data2 = null;
		Boolean result = null;

		// Each child must have the expected name and at least one attribute before its type
		// attribute is looked up by name.
		if ((currentNode == null) || (!"condition1".equals(currentNode
				.getNodeName())) || (!currentNode.hasAttributes())) {
			return null; // not supported
		}

		Node typeAttrNode = currentNode.getAttributes().getNamedItem("type");
		if (typeAttrNode != null) {

			final String type = typeAttrNode.getNodeValue();

			if (type != null) {
				try {
					// The cast to a parameterised Map is unchecked. It fails only when the parsed
					// value is not a Map at all, so wrong key or element types inside it pass
					// unnoticed here.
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
					// Void cannot be instantiated, so only a null from parseData passes this cast.
					// Any other value throws ClassCastException and rejects the whole query.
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



		// Only three children are read, so anything after the result element is ignored.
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
				result = (Boolean) IOAlgoDataProcessor.parseData(currentNode
						.getFirstChild(), type);
			} catch (final ClassCastException e) {
				return null; // not supported	
			}
		} else {
			return null; // not supported
		}

		// Values are stored only after all three children have parsed, so a partly read query is
		// never returned.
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

		QueryResultNever query = null;

		try {
			query = (QueryResultNever) element;
		} catch (final ClassCastException e) {
			return Translator.translate("Error"); // not supported
		}

		// The HTML starts with a magenta heading and lists the states of the first condition; the
		// second condition is not shown.
		String s = "<font color=#FF00FF>" + Translator.translate("Never Query")
				+ ":</font><br>" + Translator.translate("States") + ":<br>"
				+ IOAlgoDataProcessor.printDataInHtml(query.getData1())
				+ "<br>" + Translator.translate("Result") 
				+ ": ";

		// The colour follows the result: none when it is absent, green for true, red for false.
		// The null case still goes through printDataInHtml, so that method's wording for a missing
		// value is shown.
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

		QueryResultNever query = null;

		try {
			query = (QueryResultNever) element;
		} catch (final ClassCastException e) {
			return Translator.translate("Error"); // not supported
		}

		// Same layout as the HTML version but without colours, each item on its own line separated
		// by newline.
		return Translator.translate("Never Query") + newline
				+ Translator.translate("States") + ":" + newline
				+ IOAlgoDataProcessor.printDataInText(query.getData1()) + newline
				+ Translator.translate("Result") + ": "
				+ IOAlgoDataProcessor.printDataInText(query.getResult()) + newline;
	}
}
