/*
 * Converts a timed reachability query result between an in-memory object and a DOM element, and
 * renders it as HTML or plain text. generate writes a query element typed timed_reachable with
 * condition1, condition2 and result children, each filled by IOAlgoDataProcessor.generateData.
 * parse reads those three children back in the same fixed order through
 * IOAlgoDataProcessor.parseData and fills an object made by the factory. Condition 1 decodes as a
 * map of string collections, condition 2 as an Integer and the result as a Boolean. generate and
 * the two printers fall back to null or a translated Error string when handed an element of
 * another result type.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultElement;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultTimedReachable;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IOAlgoQueryResultTimedReachable implements QueryResultDOMElementIOAlgo {

	/**
	 * Builds the element only when both conditions serialise, and returns null when a condition is
	 * missing or cannot be turned into a node. A result that cannot be serialised does not abort
	 * the call; it is written as the text failed instead.
	 */
	@Override
	public Element generate(Document doc, QueryResultElement element) {

		QueryResultTimedReachable query = null;

		try {
			// An element of another result type lands in the catch and yields null rather than a
			// partial element.
			query = (QueryResultTimedReachable) element;
		} catch (ClassCastException e) {
			return null;
		}

		Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "timed_reachable");
		
		// Condition 1
		Object data1 = query.getData1();
		if (data1 != null) {
			Element eleCond1 = doc.createElement("condition1");
			// generateData is given the condition element and the attribute name type, which
			// matches the type attribute that parse later reads from the same element to choose
			// how to decode its first child.
			Node dataNode = IOAlgoDataProcessor.generateData(data1, doc, eleCond1, "type");
			if (dataNode != null)
				eleCond1.appendChild(dataNode);
			else
				return null;
			eleQuery.appendChild(eleCond1);
		} else
			return null;
		
		// Condition 2
		Object data2 = query.getData2();
		if (data2 != null) {
			Element eleCond2 = doc.createElement("condition2");
			Node dataNode = IOAlgoDataProcessor.generateData(data2, doc, eleCond2, "type");
			if (dataNode != null)
				eleCond2.appendChild(dataNode);
			else
				return null;
			eleQuery.appendChild(eleCond2);
		} else
			return null;
		
		// Result
		Element eleResult = doc.createElement("result");
		// Unlike the conditions, a result that generateData cannot turn into a node is replaced by
		// a failed text node, so the query is still written.
		Node nodeResult = IOAlgoDataProcessor.generateData(query.getResult(), doc, eleResult, "type");
		if (nodeResult == null) // Failed
			nodeResult = doc.createTextNode("failed");
		eleResult.appendChild(nodeResult);
		eleQuery.appendChild(eleResult);

		return eleQuery;
	}

	/**
	 * Reads children by position: item(0) must be condition1, item(1) condition2 and item(2)
	 * result, each carrying a type attribute. Any whitespace text node between them, a wrong name,
	 * a missing attribute or a failed cast returns null. The factory object is created first but
	 * is filled and returned only after all three parts decode.
	 */
	@Override
	public QueryResultElement parse(Node node, QueryResultFactory factory) {

		@SuppressWarnings("unchecked")
		Map<String, Collection<String>> data1 = null;
		Integer data2 = null;
		
		Boolean result = null;

		if (node == null || !node.hasChildNodes())
			return null;

		QueryResultTimedReachable query = factory.newQueryTimedReachable();

		NodeList nodeList = node.getChildNodes();
		int currentNodeIndex = 0;
		Node currentNode = nodeList.item(currentNodeIndex++);

		// Condition 1
		if (currentNode == null || !"condition1".equals(currentNode.getNodeName())
				|| !currentNode.hasAttributes())
			return null;
		Node typeAttrNode = currentNode.getAttributes().getNamedItem("type");
		if (typeAttrNode == null)
			return null;
		
		String type = typeAttrNode.getNodeValue();
		if (type == null)
			return null;

		try {
			// Only the first child of the condition is decoded. Because of erasure, the cast
			// checks only that the value is a Map, not its key or element types.
			data1 = (Map<String, Collection<String>>) IOAlgoDataProcessor.parseData(currentNode.getFirstChild(), type);
		} catch (ClassCastException e) {
			return null; // Cast error - wrong XML structure
		}
		
		// Condition 2
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null || !"condition2".equals(currentNode.getNodeName())
				|| !currentNode.hasAttributes())
			return null;
		typeAttrNode = currentNode.getAttributes().getNamedItem("type");
		if (typeAttrNode == null)
			return null;

		type = typeAttrNode.getNodeValue();
		if (type == null)
			return null;
		
		try {
			data2 = (Integer) IOAlgoDataProcessor.parseData(currentNode.getFirstChild(), type);
		} catch (ClassCastException e) {
			return null; // Cast error - wrong XML structure
		}
		
		// Result
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null || !"result".equals(currentNode.getNodeName())
				|| !currentNode.hasAttributes())
			return null;
		typeAttrNode = currentNode.getAttributes().getNamedItem("type");
		if (typeAttrNode == null)
			return null;

		type = typeAttrNode.getNodeValue();
		if (type == null)
			return null;
		
		try {
			result = (Boolean) IOAlgoDataProcessor.parseData(currentNode.getFirstChild(), type);
		} catch (ClassCastException e) {
			return null; // Cast error - wrong XML structure
		}
		
		// Complete the QueryTimedReachable object
		query.setData(data1, data2);
		query.setResult(result);

		return query;
	}

	/**
	 * The heading is magenta. The result is green when true, red when false and uncoloured when
	 * null. getResult is unboxed in the else-if only after the null check, which keeps a null
	 * result from throwing.
	 */
	@Override
	public String printHtml(QueryResultElement element) {

		QueryResultTimedReachable query = null;

		try {
			query = (QueryResultTimedReachable) element;
		} catch (ClassCastException e) {
			return Translator.translate("Error");
		}
		
		String s = "<font color=#FF00FF>"+Translator.translate("Timed Reachable Query")+":</font>";
		s += "<br>";
		
		s += Translator.translate("States")+":<br>"+IOAlgoDataProcessor.printDataInHtml(query.getData1())+"<br>";
		s += Translator.translate("Time")+": "+IOAlgoDataProcessor.printDataInHtml(query.getData2())+"<br>";
		s += Translator.translate("Result")+": ";
		if (query.getResult() == null)
			s += IOAlgoDataProcessor.printDataInHtml(query.getResult()) + "<br>";
		else if (query.getResult())
			s += "<font color=#00FF00>"+IOAlgoDataProcessor.printDataInHtml(query.getResult())+"</font><br>";
		else
			s += "<font color=#FF0000>"+IOAlgoDataProcessor.printDataInHtml(query.getResult())+"</font><br>";

		return s;
	}

	/**
	 * Gives the same three lines as printHtml without markup or colour, each ended by newline.
	 */
	@Override
	public String printText(QueryResultElement element) {

		QueryResultTimedReachable query = null;

		try {
			query = (QueryResultTimedReachable) element;
		} catch (ClassCastException e) {
			return Translator.translate("Error");
		}
		
		String s = Translator.translate("Timed Reachable Query")+":"+newline;
		
		s += Translator.translate("States")+":"+newline+IOAlgoDataProcessor.printDataInText(query.getData1())+newline;
		s += Translator.translate("Time")+": "+IOAlgoDataProcessor.printDataInText(query.getData2())+newline;
		s += Translator.translate("Result")+": "+IOAlgoDataProcessor.printDataInText(query.getResult())+newline;

		return s;
	}
}
