/*
 * Converts a which-states query result, including its trace, between an object and a DOM element,
 * and renders it as HTML or text. Condition 1 decodes as an Integer shown as the time, condition 2
 * is typed Void, and the result is a list of string maps. generate appends a trace element with
 * name, states and tracelist children after condition1, condition2 and result, and returns null
 * when there is no trace. parse walks the same four top-level children and the three trace
 * children by position and rebuilds the trace as a TraceUPPAAL. The printers show only condition 1
 * and the result.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultElement;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichStates;
import fr.quabemex.trophicnetwork.core.query.result.Trace;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IOAlgoQueryResultWhichStates implements QueryResultDOMElementIOAlgo {

	/**
	 * Returns null when condition 1 is missing or does not serialise, or when the query has no
	 * trace. Every element it does return therefore carries condition1, condition2, result and
	 * trace.
	 */
	@Override
	public Element generate(Document doc, QueryResultElement element) {

		QueryResultWhichStates query = null;

		try {
			query = (QueryResultWhichStates) element;
		} catch (ClassCastException e) {
			return null;
		}

		Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "whichstates");
		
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
		// The returned node is ignored, and condition2 is always appended. parse still requires it
		// at index 1 with a type attribute.
		IOAlgoDataProcessor.generateData(query.getData2(), doc, eleCond2, "type");
		eleQuery.appendChild(eleCond2);
		
		// Result
		Element eleResult = doc.createElement("result");
		// A result that cannot be serialised is written as the text failed instead of aborting the
		// whole element.
		Node nodeResult = IOAlgoDataProcessor.generateData(query.getResult(), doc, eleResult, "type");
		if (nodeResult == null) // Failed
			nodeResult = doc.createTextNode("failed");
		eleResult.appendChild(nodeResult);
		eleQuery.appendChild(eleResult);
		
		// Trace
		Trace trace = query.getTrace();
		// A trace is required. Without one the whole element is dropped, matching parse, which
		// rejects a query whose fourth child is not trace.
		if (trace != null) {
			Element eleTrace = doc.createElement("trace");
			
			// Name
			Element eleTraceName = doc.createElement("name");
			// Each trace part goes through generateData with the type attribute, the same way the
			// conditions do, so parse can decode each part by its own type.
			Node nodeTraceName = IOAlgoDataProcessor.generateData(trace.getNames(), doc, eleTraceName, "type");
			eleTraceName.appendChild(nodeTraceName);
			eleTrace.appendChild(eleTraceName);
			
			// Traced states
			Element eleTraceStates = doc.createElement("states");
			Node nodeTraceStates = IOAlgoDataProcessor.generateData(trace.getStateNameList(), doc, eleTraceStates, "type");
			eleTraceStates.appendChild(nodeTraceStates);
			eleTrace.appendChild(eleTraceStates);
			
			// Trace's list
			Element eleTraceList = doc.createElement("tracelist");
			Node nodeTraceList = IOAlgoDataProcessor.generateData(trace.getTraceList(), doc, eleTraceList, "type");
			eleTraceList.appendChild(nodeTraceList);
			eleTrace.appendChild(eleTraceList);
			
			eleQuery.appendChild(eleTrace);
		} else
			return null;
		
		return eleQuery;
	}

	/**
	 * Decodes in document order and returns null at the first mismatch. condition1, condition2 and
	 * result must be the first three children and trace the fourth. Inside trace, name, states and
	 * tracelist must be the first three children. The factory object is filled only after all six
	 * values decode.
	 */
	@Override
	public QueryResultElement parse(Node node, QueryResultFactory factory) {

		Integer data1 = null;
		Void data2 = null;
		
		@SuppressWarnings("unchecked")
		List<Map<String, String>> result = null;
		
		Map<String, String> traceName = null;
		@SuppressWarnings("unchecked")
		Map<String, List<String>> traceStates = null;
		@SuppressWarnings("unchecked")
		List<Map<String, Map<Integer, Integer>>> traceList = null;

		if (node == null || !node.hasChildNodes())
			return null;

		QueryResultWhichStates query = factory.newQueryWhichState();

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
			// Condition 1 is read as an Integer here, not as the map used by the other query
			// types, and printHtml shows it under the Time label.
			data1 = (Integer) IOAlgoDataProcessor.parseData(currentNode.getFirstChild(), type);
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
			// returns null for the condition.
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
			// Because of erasure, the cast only checks that the decoded value is a List.
			result = (List<Map<String, String>>) IOAlgoDataProcessor.parseData(currentNode.getFirstChild(), type);
		} catch (ClassCastException e) {
			return null; // Cast error - wrong XML structure
		}
		
		// Trace
		currentNode = nodeList.item(currentNodeIndex++);
		// The trace element is checked for children rather than attributes because generate sets
		// no type on it. The type information lives on its name, states and tracelist children.
		if (currentNode == null || !"trace".equals(currentNode.getNodeName())
				|| !currentNode.hasChildNodes())
			return null;
		
		// A second index walks the trace's own children, so the top-level currentNodeIndex stays
		// untouched and the two position sequences start at zero independently.
		NodeList traceNodeList = currentNode.getChildNodes();
		int currentTraceNodeIndex = 0;
		Node currentTraceNode = traceNodeList.item(currentTraceNodeIndex++);
		
		// Name
		if (currentTraceNode == null || !"name".equals(currentTraceNode.getNodeName())
				|| !currentTraceNode.hasAttributes())
			return null;
		typeAttrNode = currentTraceNode.getAttributes().getNamedItem("type");
		if (typeAttrNode == null)
			return null;
		
		type = typeAttrNode.getNodeValue();
		if (type == null)
			return null;
		
		try {
			traceName = (Map<String, String>) IOAlgoDataProcessor.parseData(currentTraceNode.getFirstChild(), type);
		} catch (ClassCastException e) {
			return null; // Cast error - wrong XML structure
		}
		
		// Traced states
		currentTraceNode = traceNodeList.item(currentTraceNodeIndex++);
		if (currentTraceNode == null || !"states".equals(currentTraceNode.getNodeName())
				|| !currentTraceNode.hasAttributes())
			return null;
		typeAttrNode = currentTraceNode.getAttributes().getNamedItem("type");
		if (typeAttrNode == null)
			return null;
		
		type = typeAttrNode.getNodeValue();
		if (type == null)
			return null;
		
		try {
			traceStates = (Map<String, List<String>>) IOAlgoDataProcessor.parseData(currentTraceNode.getFirstChild(), type);
		} catch (ClassCastException e) {
			return null; // Cast error - wrong XML structure
		}
		
		// Trace's list
		currentTraceNode = traceNodeList.item(currentTraceNodeIndex++);
		if (currentTraceNode == null || !"tracelist".equals(currentTraceNode.getNodeName())
				|| !currentTraceNode.hasAttributes())
			return null;
		typeAttrNode = currentTraceNode.getAttributes().getNamedItem("type");
		if (typeAttrNode == null)
			return null;
		
		type = typeAttrNode.getNodeValue();
		if (type == null)
			return null;
		
		try {
			// The whole list, keyed by name down to an Integer-to-Integer map, is decoded as one
			// value from the first child, and only its List type is checked by the cast.
			traceList = (List<Map<String, Map<Integer, Integer>>>) IOAlgoDataProcessor.parseData(currentTraceNode.getFirstChild(), type);
		} catch (ClassCastException e) {
			return null; // Cast error - wrong XML structure
		}
		
		// Complete the QueryWhichState object
		query.setData(data1, data2);
		query.setResult(result);
		// The trace is rebuilt as a TraceUPPAAL from the three decoded parts, so parse always
		// returns this Trace type, whatever type was written.
		query.setTrace(new TraceUPPAAL(traceName, traceStates, traceList));

		return query;
	}

	/**
	 * Prints condition 1 under the Time label and then the result. Condition 2 and the trace are
	 * not shown, and the result gets no colour.
	 */
	@Override
	public String printHtml(QueryResultElement element) {

		QueryResultWhichStates query = null;

		try {
			query = (QueryResultWhichStates) element;
		} catch (ClassCastException e) {
			return Translator.translate("Error");
		}
		
		return "<font color=#FF00FF>"+Translator.translate("WhichStates Query")+":</font>" +
				"<br>Time:"  + IOAlgoDataProcessor.printDataInHtml(query.getData1()) + "<br>" +
				Translator.translate("Result") + ":<br>" + IOAlgoDataProcessor.printDataInHtml(query.getResult()) + "<br>";
	}

	/**
	 * Same content as printHtml in plain text, with the result starting on its own line after the
	 * label.
	 */
	@Override
	public String printText(QueryResultElement element) {

		QueryResultWhichStates query = null;

		try {
			query = (QueryResultWhichStates) element;
		} catch (ClassCastException e) {
			return Translator.translate("Error");
		}
		
		return Translator.translate("WhichStates Query") + ":" + newline +
				Translator.translate("Time") + ":" + IOAlgoDataProcessor.printDataInText(query.getData1()) + newline +
				Translator.translate("Result") + ":" + newline + IOAlgoDataProcessor.printDataInText(query.getResult()) + newline;
	}
}
