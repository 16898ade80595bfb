/*
 * Converts a prey-predator link to and from a DOM element. generate writes a preypred element with
 * three children: a prey child and a pred child, each with a ref attribute holding that species'
 * id, and a dc child whose text is the rate. parse reads the same three children back in that
 * order and resolves both ref values through the supplied species map. It then builds the link
 * through the ecosystem factory. Both methods return null instead of throwing when input is
 * missing, of the wrong type or malformed.
 */
package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMElement;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class IOAlgoPreyPred implements EcoSystemDOMElementIOAlgo {
	private static final String TAG_PREY = "prey";
	private static final String TAG_PREDATOR = "pred";
	private static final String TAG_REF = "ref";
	private static final String TAG_DC = "dc";

	public IOAlgoPreyPred() {
	}

	public Element generate(Document doc, EcoSystemDOMVisitor visitor, EcoSystemDOMElement c) {
		if ((doc == null) || (c == null)) return null;
		
		PreyPredator pp = null;
		try {
			// Any element that is not a PreyPredator yields null rather than an exception, so
			// callers must check the result.
			pp = (PreyPredator)c;
		}
		catch (ClassCastException ex) {
			return null;
		}
		
		Element elePP = doc.createElement("preypred");

		Element elePrey = doc.createElement(TAG_PREY);
		elePrey.setAttribute(TAG_REF, pp.getPrey().getId());
		elePP.appendChild(elePrey);

		Element elePred = doc.createElement(TAG_PREDATOR);
		elePred.setAttribute(TAG_REF, pp.getPredator().getId());
		elePP.appendChild(elePred);

		Element eleRate = doc.createElement(TAG_DC);
		// Double.toString keeps full precision, so Double.parseDouble in parse gives back the same
		// rate; for example, 0.25 is written as "0.25" and read back as 0.25.
		Text textRate = doc.createTextNode(Double.toString(pp.getRate()));
		eleRate.appendChild(textRate);
		elePP.appendChild(eleRate);

		return elePP;
	}

	public EcoSystemDOMElement parse(Node node, Map<String, SpeciesBase> speciesMap, EcoSystemDOMAlgoFactory domFactory, EcoSystemFactory ecoFactory) {
		if (node == null) return null;
		
		// Children are read strictly by position: the first must be prey, the second pred and the
		// third dc. Whitespace text nodes or comments between them make the name check fail, and
		// the method returns null.
		NodeList nodeList = node.getChildNodes();
		
		int currentNodeIndex = 0;
		Node currentNode = nodeList.item(currentNodeIndex++), attrNode;
		String ref;
		if ((currentNode == null) || (!TAG_PREY.equals(currentNode.getNodeName())) ) return null;
		attrNode = currentNode.getAttributes().getNamedItem(TAG_REF);
		if (attrNode == null) return null;
		ref = attrNode.getNodeValue();
		if (ref == null) return null;
		Species prey;
		try {
			// The prey must be a Species: a map entry that is only a SpeciesBase fails this cast
			// and the link is rejected, while the predator below may be any SpeciesBase.
			prey = (Species)speciesMap.get(ref);
		}
		catch (ClassCastException ex) {
			return null;
		}
		if (prey == null) return null;
		
		currentNode = nodeList.item(currentNodeIndex++);
		if ((currentNode == null) || (!TAG_PREDATOR.equals(currentNode.getNodeName())) ) return null;
		attrNode = currentNode.getAttributes().getNamedItem(TAG_REF);
		if (attrNode == null) return null;
		String predRef = attrNode.getNodeValue();
		if (predRef == null) return null;
		SpeciesBase pred = speciesMap.get(predRef);
		if (pred == null) return null;
		
		currentNode = nodeList.item(currentNodeIndex++);
		// The dc element must have children, and findTextNode must find a text node among them
		// that holds the rate.
		if ((currentNode == null) || (!TAG_DC.equals(currentNode.getNodeName())) || (!currentNode.hasChildNodes()) ) return null;
		Node textNode = IOAlgoUtilities.findTextNode(currentNode);
		if (textNode == null) return null;
		double rate;
		try {
			// Unparsable text such as "abc" ends parsing with null instead of propagating the
			// NumberFormatException.
			rate = Double.parseDouble(textNode.getNodeValue());
		}
		catch (Exception e) {
			return null;
		}
		
		return ecoFactory.newPreyPredator(prey, pred, rate);
	}

}
