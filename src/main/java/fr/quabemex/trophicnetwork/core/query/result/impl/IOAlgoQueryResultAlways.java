package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResultAlways;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultElement;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultFactory;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *	Query Result Input/Output Algorithm for
 *    Query type: Always
 */
public class IOAlgoQueryResultAlways implements QueryResultDOMElementIOAlgo {
	
	/**
	 *	Generates the XML DOM Element representation of a Query.
	 *  Accepts only Queries of Type: QueryAlways.
	 * @param doc		the Document in which the Element is generated
	 * @param element	the Query Result object to translate into XML DOM
	 * @return the Element that represents the Query; or null if failed
	 */
	@Override
	public Element generate(Document doc, QueryResultElement element) {
		// If the Element is not a QueryAlways
		QueryResultAlways query;
		// A wrong element type makes the cast throw, and that is turned into a null result.
		// Callers read null as "this algorithm does not handle the element".
		try {
			query = (QueryResultAlways)element;
		}
		catch(ClassCastException e) {
			return null;
		}
		
		// Generate the Empty Query Element
		Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", 	// set the query-type attribute
				"always");						// -> QueryAlways
		// A null first condition is rejected before anything is written.
		Map<String, Collection<String>> data1 = query.getData1();
		if(data1 == null) { return null; }
		Element eleCond1 = doc.createElement("condition1");
		// This sets the "type" attribute on condition1 to the tag of the data's runtime type.
		// parse later reads that attribute to pick the parser.
		Node dataNode = IOAlgoDataProcessor.generateData(query.getData1(), doc, eleCond1, "type");
		if(dataNode == null) { return null; }
		eleCond1.appendChild(dataNode);
		eleQuery.appendChild(eleCond1);
		Element eleCond2 = doc.createElement("condition2");
		// The return value is ignored. When data2 is null the attribute becomes "void" and
		// condition2 stays empty, which parse turns back into a null data2.
		IOAlgoDataProcessor.generateData(query.getData2(), doc, eleCond2, "type");
		eleQuery.appendChild(eleCond2);
		Element eleResult = doc.createElement("result");
		Node nodeResult = IOAlgoDataProcessor.generateData(query.getResult(), doc, eleResult, "type");
		// An unsupported or null result still yields a result element. Its "type" attribute is
		// "void", so parse reads the result back as null rather than as the text "failed".
		if(nodeResult == null) { nodeResult = doc.createTextNode("failed"); }
		eleResult.appendChild(nodeResult);
		eleQuery.appendChild(eleResult);
		return eleQuery;
	}
	
	/**	 
	 *   Parse a XML DOM Node and initialize a QueryAlways 
	 *  with it.
	 * @param node		XML DOM Node corresponding to a Query
	 * @param factory	The Object that creates the Query
	 * @return the newly initialized Query created when parsed or null if failed
	 */
	@Override
	public QueryResultElement parse(Node node, QueryResultFactory factory) {
	
		// Children are read by position: condition1, condition2, result, in that order. A
		// whitespace text node or a reordered child makes the parse fail.
		if(node == null || !node.hasChildNodes()) { return null; }
		QueryResultAlways query = factory.newQueryAlways();

		Node currentNode;
		NodeList nodeList = node.getChildNodes();
		int currentNodeIndex = 0;
		
		// states (condition1)
		currentNode = nodeList.item(currentNodeIndex++);
		if(currentNode == null 
		|| !("condition1".equals(currentNode.getNodeName()))
		|| !(currentNode.hasAttributes())) { return null; }
		Node typeAttrNode = currentNode.getAttributes().getNamedItem("type");
		if(typeAttrNode == null) { return null; }
		String type = typeAttrNode.getNodeValue();
		if(type == null) { return null; }
		// parse conditions based on the definition
		Map<String, Collection<String>> data1;
		try {
			// Erasure means this cast only checks that a Map came back, not the key or value
			// types. A null from parseData passes through as a null data1.
			data1 = (Map<String, Collection<String>>)IOAlgoDataProcessor.parseData(currentNode.getFirstChild(), type);
		}
		catch(ClassCastException e) {
			return null;
		}
		
		// condition2
		currentNode = nodeList.item(currentNodeIndex++);
		if(currentNode == null 
		|| !("condition2".equals(currentNode.getNodeName()))
		|| !(currentNode.hasAttributes())) { return null; }
		typeAttrNode = currentNode.getAttributes().getNamedItem("type");
		if(typeAttrNode == null) { return null; }
		String type1 = typeAttrNode.getNodeValue();
		if(type1 == null) { return null; }
		// parse conditions based on the definition
		Void data2;
		try {
			// With type "void", parseData returns null and the cast succeeds. Any non-null value
			// fails the cast, and parse then returns null.
			data2 = (Void)IOAlgoDataProcessor.parseData(currentNode.getFirstChild(), type1);
		}
		catch(ClassCastException e) {
			return null;
		}
		
		// result of the query (result)
		currentNode = nodeList.item(currentNodeIndex++);
		if(currentNode == null 
		|| !("result".equals(currentNode.getNodeName()))
		|| !(currentNode.hasAttributes())) { return null; }
		typeAttrNode = currentNode.getAttributes().getNamedItem("type");
		if(typeAttrNode == null) { return null; }
		String type2 = typeAttrNode.getNodeValue();
		if(type2 == null) { return null; }
		// parse the result based on its type
		Boolean result;
		try {
			// A null result is accepted here. That covers the "void" result that generate writes
			// when the result could not be encoded.
			result = (Boolean)IOAlgoDataProcessor.parseData(currentNode.getFirstChild(), type2);
		}
		catch(ClassCastException e) {
			return null;
		}
		
		// initialize the query
		query.setData(data1, data2);
		query.setResult(result);
		
		return query;
	}
	
	/**
	 *	Generates the Html representation of the Query
	 * @param element	QueryResultAlways element to print
	 * @return the corresponding HTML string
	 */
	@Override
	public String printHtml(QueryResultElement element) {
		QueryResultAlways query;
		try {
			query = (QueryResultAlways)element;
		}
		catch(ClassCastException e) {
			return Translator.translate("Error");
		}
		String s = new StringBuilder("<font color=#FF00FF>").append(Translator.translate("Always Query")).append(":</font><br>")
			.append(Translator.translate("States")).append(":<br>")
			.append(IOAlgoDataProcessor.printDataInHtml(query.getData1())).append("<br>")
			.append(Translator.translate("Result")).append(": ").toString();
		
		// Null results go to printDataInHtml, which renders them as the red translated "failed".
		// True results are shown green and false results red.
		if(query.getResult() == null) {
			s = new StringBuilder(s).append(IOAlgoDataProcessor.printDataInHtml(query.getResult())).append("<br>").toString();
		}
		else if(query.getResult().booleanValue()) {
			s = new StringBuilder(s).append("<font color=#00FF00>").append(IOAlgoDataProcessor.printDataInHtml(query.getResult())).append("</font><br>").toString();
		}
		else {
			s = new StringBuilder(s).append("<font color=#FF0000>").append(IOAlgoDataProcessor.printDataInHtml(query.getResult())).append("</font><br>").toString();
		}
		return s;
	}
	
	/**
	 *	Generates the Plain Text representation of the Query
	 * @param element	QueryResultAlways to print
	 * @return the corresponding TEXT string
	 */
	@Override
	public String printText(QueryResultElement element) {
		QueryResultAlways query;
		try {
			query = (QueryResultAlways)element;
		}
		catch(ClassCastException e) {
			return Translator.translate("Error");
		}
		// A null result prints as the translated "failed", the same fallback printDataInText uses
		// for any unsupported value.
		return new StringBuilder(Translator.translate("Always Query")).append(newline)
			.append(Translator.translate("States")).append(":").append(newline)
			.append(IOAlgoDataProcessor.printDataInText(query.getData1())).append(newline)
			.append(Translator.translate("Result")).append(": ").append(IOAlgoDataProcessor.printDataInText(query.getResult())).append(newline)
			.toString();
	}

}
