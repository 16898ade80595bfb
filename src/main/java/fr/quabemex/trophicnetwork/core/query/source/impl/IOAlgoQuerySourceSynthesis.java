/*
 * Handles synthesis queries, which carry no data in either condition. generate writes a query
 * element of type synthesis with two empty condition elements. parse only checks that the first
 * two children are condition1 and condition2, in that order. prettyPrint returns a fixed
 * translated label.
 */
package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceElement;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceSynthesis;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IOAlgoQuerySourceSynthesis implements QuerySourceDOMElementIOAlgo {

	@Override
	public Element generate(Document doc, QuerySourceElement element) {
		/* cheack casting */
		if(!(element instanceof QuerySourceSynthesis)) {
			// An instanceof test replaces the cast used by the other query kinds; any other
			// element, including null, returns null.
			return null;
		}
		
		/* create xml representation */
		Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "synthesis");
		Element eleCond1 = doc.createElement("condition1");
		// Both condition elements are written empty because parse requires them to be present.
		eleQuery.appendChild(eleCond1);
		Element eleCond2 = doc.createElement("condition2");
		eleQuery.appendChild(eleCond2);
		return eleQuery;
	}

	@Override
	public QuerySourceElement parse(Node node, QuerySourceFactory factory,
			EcoSystem es) {
		if(node == null || !node.hasChildNodes()) {
			return null;
		}
		else {
			/* check data */
			QuerySourceSynthesis ele = factory.newQuerySynthesis();
			NodeList nodeList = node.getChildNodes();
			int currentNodeIndex = 0;
			Node currentNode = nodeList.item(currentNodeIndex++);
			
			/* read using an XML document */
			Void data1 = null;
			if(currentNode == null || 
				!"condition1".equals(currentNode.getNodeName())) {
				return null;
			}
			// Only the names of the first two children are checked; their content and any later
			// siblings are not read.
			currentNode = nodeList.item(currentNodeIndex++);
			if(currentNode == null || 
				!"condition2".equals(currentNode.getNodeName())) {
				return null;
			}
			// Both data slots have type Void, so null is the only value they can hold.
			Void data2 = null;
			
			ele.setData(data1, data2);
			return ele;
		}
	}

	@Override
	public String prettyPrint(QuerySourceElement element) {
		/* cheack casting */
		if(!(element instanceof QuerySourceSynthesis)) {
			// Wrong element types give a translated error label; valid ones give a label with no
			// data.
			return Translator.translate("Error");
		}
		
		/* create representation */
		return Translator.translate("Synthesis Query");
	}

}
