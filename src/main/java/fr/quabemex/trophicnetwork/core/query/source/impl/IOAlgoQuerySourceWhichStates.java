/*
 * Converts which-states queries, which carry only a time value, to and from a DOM element and
 * renders them as text. generate writes a query element typed whichstate. Its condition1 holds a
 * time element with the value, and its condition2 is empty. parse expects exactly that order,
 * reads only the first child of condition1, and returns null on any mismatch. prettyPrint shows
 * the translated label and the time.
 */
package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceElement;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichStates;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IOAlgoQuerySourceWhichStates implements QuerySourceDOMElementIOAlgo {

	/**
	 * Names shared by generate and parse; both sides must agree for a round trip to work.
	 */
	private static final String TAG_TIME = "time";

	private static final String TAG_VALUE = "value";

	@Override
	public Element generate(Document doc, QuerySourceElement element) {
		QuerySourceWhichStates query = null;
		try {
			query = (QuerySourceWhichStates) element;
		} catch (ClassCastException e) {
			return null;
		}
		Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "whichstate");
		Integer data1 = query.getData1();
		// Without a time there is nothing to write, so null is returned and the nodes already
		// created are dropped.
		if (data1 == null)
			return null;
		Element eleCond1 = doc.createElement("condition1");
		Element eleTime = doc.createElement(TAG_TIME);
		eleTime.setAttribute(TAG_VALUE, data1.toString());
		eleCond1.appendChild(eleTime);
		eleQuery.appendChild(eleCond1);
		// condition2 is empty, but parse requires it to follow condition1.
		Element eleCond2 = doc.createElement("condition2");
		eleQuery.appendChild(eleCond2);
		return eleQuery;
	}

	@Override
	public QuerySourceElement parse(Node node, QuerySourceFactory factory, EcoSystem ecosystem) {
		if (node == null || !node.hasChildNodes())
			return null;
		// Created before validation; on any failure below it is discarded and null is returned.
		QuerySourceWhichStates query = factory.newQueryWhichState();
		NodeList nodeList = node.getChildNodes();
		int currentNodeIndex = 0;
		Node currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null
				|| !"condition1".equals(currentNode.getNodeName())
				|| !currentNode.hasChildNodes())
			return null;
		// Only the first child of condition1 is examined, and it must be a time element that has
		// attributes.
		Node timeNode = currentNode.getChildNodes().item(0);
		if (timeNode == null
				|| !TAG_TIME.equals(timeNode.getNodeName())
				|| !timeNode.hasAttributes())
			return null;
		Node valueNode = timeNode.getAttributes().getNamedItem(TAG_VALUE);
		if (valueNode == null)
			return null;
		Integer data1;
		try {
			// Text that Integer.valueOf rejects, such as 1.5 or a number beyond int range, returns
			// null; a value like -2 is accepted.
			data1 = Integer.valueOf(valueNode.getNodeValue());
		} catch (NumberFormatException e) {
			return null;
		}
		// condition2 must be the second child node and is checked only by name.
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null
				|| !"condition2".equals(currentNode.getNodeName()))
			return null;
		Void data2 = null;
		query.setData(data1, data2);
		return query;
	}

	@Override
	public String prettyPrint(QuerySourceElement element) {
		QuerySourceWhichStates query = null;
		try {
			query = (QuerySourceWhichStates) element;
		} catch (ClassCastException e) {
			return Translator.translate("Error");
		}
		// With a time set this prints two spaces before "Time", since both this literal and the
		// one below add one.
		String s = Translator.translate("WhichStates Query") + ": ";
		Integer data1 = query.getData1();
		if (data1 != null) {
			s += " " + Translator.translate("Time") + ": " + data1.toString();
		}
		// Without a time the result is just the translated label followed by a colon and a space.
		return s;
	}

}
