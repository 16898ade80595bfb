/*
 * Converts a which-date query result between an object and a DOM element, and renders it as HTML
 * or text, using the same condition1, condition2, result layout as the timed reachable variant.
 * Condition 1 is a map of string collections, condition 2 is typed Void and so carries no value,
 * and the result is an Integer. generate requires condition 1 but writes condition2 whatever
 * generateData returns. parse still demands condition2 at the second position with a type
 * attribute before it reads the result.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultElement;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichDate;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IOAlgoQueryResultWhichDate implements QueryResultDOMElementIOAlgo {

	@Override
	public Element generate(Document doc, QueryResultElement element) {

		QueryResultWhichDate query = null;

		try {
			query = (QueryResultWhichDate) element;
		} catch (ClassCastException e) {
			return null;
		}

		Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "whichdate");
		
		// Condition 1
		Object data1 = query.getData1();
		if (data1 != null) {
			Element eleCond1 = doc.createElement("condition1");
			Node dataNode = IOAlgoDataProcessor.generateData(data1, doc, eleCond1, "type");
			if (dataNode != null)
				eleCond1.appendChild(dataNode);
			else
				return null;
			eleQuery.appendChild(eleCond1);
		} else
			return null;
		
		// Condition 2
		Element eleCond2 = doc.createElement("condition2");
		// The returned node is ignored, and condition2 is appended even when there is nothing to
		// write for getData2. parse still expects this element at index 1 with a type attribute.
		IOAlgoDataProcessor.generateData(query.getData2(), doc, eleCond2, "type");
		eleQuery.appendChild(eleCond2);
		
		// Result
		Element eleResult = doc.createElement("result");
		Node nodeResult = IOAlgoDataProcessor.generateData(query.getResult(), doc, eleResult, "type");
		if (nodeResult == null) // Failed
			nodeResult = doc.createTextNode("failed");
		eleResult.appendChild(nodeResult);
		eleQuery.appendChild(eleResult);

		return eleQuery;
	}

	/**
	 * Walks the children by position: condition1 at item(0), condition2 at item(1) and result at
	 * item(2). A wrong name, a missing type attribute or a failed cast returns null and drops the
	 * factory object.
	 */
	@Override
	public QueryResultElement parse(Node node, QueryResultFactory factory) {

		@SuppressWarnings("unchecked")
		Map<String, Collection<String>> data1 = null;
		Void data2 = null;
		
		Integer result = null;

		if (node == null || !node.hasChildNodes())
			return null;

		QueryResultWhichDate query = factory.newQueryWhichDate();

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
			// Because of erasure, this cast only checks that the decoded value is a Map.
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
			// A Void reference can only hold null, so this cast succeeds only when parseData
			// returns null. Any other value throws and makes parse return null.
			data2 = (Void) IOAlgoDataProcessor.parseData(currentNode.getFirstChild(), type);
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
			result = (Integer) IOAlgoDataProcessor.parseData(currentNode.getFirstChild(), type);
		} catch (ClassCastException e) {
			return null; // Cast error - wrong XML structure
		}
		
		// Complete the QueryWhichDate object
		query.setData(data1, data2);
		query.setResult(result);

		return query;
	}

	/**
	 * Shows the states from condition 1 and the result, but not condition 2. A non-null result is
	 * always green because an Integer carries no success or failure to colour, and a null result
	 * is printed plain.
	 */
	@Override
	public String printHtml(QueryResultElement element) {

		QueryResultWhichDate query = null;

		try {
			query = (QueryResultWhichDate) element;
		} catch (ClassCastException e) {
			return Translator.translate("Error");
		}
		
		String s = "<font color=#FF00FF>"+Translator.translate("WhichDate Query")+":</font>";
		s += "<br>";
		
		s += "States:<br>"+IOAlgoDataProcessor.printDataInHtml(query.getData1())+"<br>";
		s += Translator.translate("Result")+": ";
		if (query.getResult() == null)
			s += IOAlgoDataProcessor.printDataInHtml(query.getResult()) + "<br>";
		else
			s += "<font color=#00FF00>"+IOAlgoDataProcessor.printDataInHtml(query.getResult())+"</font><br>";

		return s;
	}

	/**
	 * Plain-text form of printHtml: a heading, the states block and the result, each ended by
	 * newline.
	 */
	@Override
	public String printText(QueryResultElement element) {

		QueryResultWhichDate query = null;

		try {
			query = (QueryResultWhichDate) element;
		} catch (ClassCastException e) {
			return Translator.translate("Error");
		}
		
		String s = Translator.translate("WhichDate Query")+":"+newline;
		
		s += Translator.translate("States")+":"+newline+IOAlgoDataProcessor.printDataInText(query.getData1())+newline;
		s += Translator.translate("Result")+": "+IOAlgoDataProcessor.printDataInText(query.getResult())+newline;

		return s;
	}
}
