/*
 * Reads and writes "synthesis" query results as DOM elements, and renders them as HTML or text.
 * Two Integer conditions, shown as a period and an interval in time units, are stored in
 * condition1 and condition2. The result is a map of maps of Integer lists. generate emits the
 * three children in the same order that parse reads them back by index. IOAlgoDataProcessor
 * converts each value according to the child's type attribute. An element of another kind gives
 * null from generate and parse, and the translated "Error" text from the print methods.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultElement;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultSynthesis;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parsers of QueryResultSynthesis.
 */
public class IOAlgoQueryResultSynthesis implements QueryResultDOMElementIOAlgo {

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

		QueryResultSynthesis query = null;

		try {
			// A wrong element kind throws ClassCastException, and null is returned instead of an
			// element.
			query = (QueryResultSynthesis) element;
		} catch (final ClassCastException e) {
			return null; // not supported
		}

		final Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "synthesis");

		final Integer data1 = query.getData1();

		// Both conditions are required here, unlike the other query kinds. A null value, or a null
		// node from generateData, for either condition drops the whole query.
		if (data1 != null) {
			final Element eleCond1 = doc.createElement("condition1");

			final Node dataNode = IOAlgoDataProcessor.generateData(data1, doc,
					eleCond1, "type");
			if (dataNode != null) {
				eleCond1.appendChild(dataNode);
				eleQuery.appendChild(eleCond1);

				final Integer data2 = query.getData2();

				if (data2 != null) {
					final Element eleCond2 = doc.createElement("condition2");

					// Unlike condition1's node, which is appended to eleCond1, this node is
					// checked and appended to eleCond2 before the result is written.
					final Node dataNode1 = IOAlgoDataProcessor.generateData(data2, doc,
							eleCond2, "type");
					if (dataNode1 != null) {
						eleCond2.appendChild(dataNode1);
						eleQuery.appendChild(eleCond2);

						final Element eleResult = doc.createElement("result");

						Node nodeResult = IOAlgoDataProcessor.generateData(query
								.getResult(), doc, eleResult, "type");
						// A missing result is written as the text "failed" rather than as an empty
						// result element.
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
			return null; // not supported
		}
		return null; // not supported
	}

	@SuppressWarnings("unchecked")
	public QueryResultElement parse(final Node node,
			final QueryResultFactory factory) {

		// The node must have children, since conditions and result are read from child indexes 0
		// to 2.
		if ((node == null) || (!node.hasChildNodes())) {
			return null; // not supported
		}

		// The factory object is made first and thrown away on any later failure.
		final QueryResultSynthesis query = factory.newQuerySynthesis();

		// Because positions are fixed, a whitespace text node before or between the elements makes
		// the name check fail and the method return null.
		final NodeList nodeList = node.getChildNodes();
		int currentNodeIndex = 0;
		Node currentNode = nodeList.item(currentNodeIndex++);

		Integer data1 = null;
		Integer data2 = null;
		Map<String,Map<String,List<Integer>>> result = null;

		if ((currentNode == null) || (!"condition1".equals(currentNode
				.getNodeName())) || (!currentNode.hasAttributes())) {
			return null; // not supported
		}

		Node typeAttrNode = currentNode.getAttributes().getNamedItem("type");
		if (typeAttrNode != null) {

			final String type = typeAttrNode.getNodeValue();

			if (type != null) {
				try {
					// A value that parses to something other than an Integer throws
					// ClassCastException, and the query is rejected.
					data1 = (Integer) IOAlgoDataProcessor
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
					// The interval follows the same rule as the period: it must be an Integer or
					// null, or the query is rejected.
					data2 = (Integer) IOAlgoDataProcessor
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


		// Elements after the result are not read.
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
				// Only the outer Map type is checked at run time; the nested map and list types
				// are erased and not verified.
				result = (Map<String,Map<String,List<Integer>>>) IOAlgoDataProcessor.parseData(currentNode
						.getFirstChild(), type);
			} catch (final ClassCastException e) {
				return null; // not supported	
			}
		} else {
			return null; // not supported
		}

		// The stored values are set only when all three parts have parsed.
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

		QueryResultSynthesis query = null;

		try {
			query = (QueryResultSynthesis) element;
		} catch (final ClassCastException e) {
			return Translator.translate("Error"); // not supported
		}

		// The HTML shows a magenta heading, the period and the interval each followed by the
		// translated time unit, then the result map formatted by printDataInHtml.
		return "<font color=#FF00FF>" + Translator.translate("Synthesis")	
				+ ":</font><br>" + Translator.translate("Period") + ": "
				+ IOAlgoDataProcessor.printDataInHtml(query.getData1()) + " " + Translator.translate("time units") + "<br>" 
				+ Translator.translate("Interval") + ": "
				+ IOAlgoDataProcessor.printDataInHtml(query.getData2()) + " " + Translator.translate("time units") + "<br>" 
				+ IOAlgoDataProcessor.printDataInHtml(query.getResult()) + "<br>";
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

		QueryResultSynthesis query = null;

		try {
			query = (QueryResultSynthesis) element;
		} catch (final ClassCastException e) {
			return Translator.translate("Error"); // not supported
		}

		// The text version has the same content without colour, with newline between items.
		return Translator.translate("Synthesis")	
				+ ":" + newline  
				+ Translator.translate("Period") + ": "
				+ IOAlgoDataProcessor.printDataInText(query.getData1()) + " " + Translator.translate("time units") + newline   
				+ " " + Translator.translate("Interval") + ": "
				+ IOAlgoDataProcessor.printDataInText(query.getData2()) + " " + Translator.translate("time units") + newline   
				+ IOAlgoDataProcessor.printDataInText(query.getResult()) + newline;
	}
}
