/*
 * Converts a species to and from a DOM element. generate writes a species element with id, x and y
 * attributes and six children in a fixed order: the name text, then a states list whose state
 * elements carry q and name attributes, then the icon as hex text. The last three children are
 * biomass, pb and qb, each with a ci attribute and a numeric text value. parse expects exactly
 * that layout, fills a species from the ecosystem factory field by field, and returns null at the
 * first missing or malformed part. generateIcon and parseIcon are the byte-level inverse pair used
 * for the icon text.
 */
package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMElement;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class IOAlgoSpecies implements EcoSystemDOMElementIOAlgo {
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_X = "x";
	private static final String TAG_Y = "y";
	private static final String TAG_STATES = "states";
	private static final String TAG_STATE = "state";
	private static final String TAG_Q = "q";
	private static final String TAG_ICON = "icon";
	private static final String TAG_BIOMASS = "biomass";
	private static final String TAG_PB = "pb";
	private static final String TAG_QB = "qb";
	private static final String TAG_CI = "ci";

	public IOAlgoSpecies() {
	}

	public Element generate(Document doc, EcoSystemDOMVisitor visitor, EcoSystemDOMElement c) {
		if ((doc == null) || (c == null)) return null;
		
		Species s = null;
		try {
			s = (Species)c;
		}
		catch (ClassCastException ex) {
			return null;
		}
		
		Element eleSpe = doc.createElement("species");
		eleSpe.setAttribute(TAG_ID, s.getId());
		eleSpe.setAttribute(TAG_X, Integer.toString(s.getX()));
		eleSpe.setAttribute(TAG_Y, Integer.toString(s.getY()));

		Element eleName = doc.createElement(TAG_NAME);
		Text textName = doc.createTextNode(s.getName());
		eleName.appendChild(textName);
		eleSpe.appendChild(eleName);
		
		Element eleStates = doc.createElement(TAG_STATES);
		List<SpeciesState> states = s.getStates();
		for (SpeciesState state : states) {
			Element eleState = doc.createElement(TAG_STATE);
			eleState.setAttribute(TAG_Q, Double.toString(state.getQ()));
			// The literal "name" is the same attribute name that parse reads for each state.
			eleState.setAttribute("name", state.getName());
			eleStates.appendChild(eleState);
		}
		eleSpe.appendChild(eleStates);
		
		Element eleIcon = doc.createElement(TAG_ICON);
		// The icon is stored as hex text so any byte value fits inside XML character data;
		// parseIcon reverses this.
		Text textIcon = doc.createTextNode(generateIcon(s.getIcon()));
		eleIcon.appendChild(textIcon);
		eleSpe.appendChild(eleIcon);
		
		Element eleBiomass = doc.createElement(TAG_BIOMASS);
		eleBiomass.setAttribute(TAG_CI, Double.toString(s.getBiomassCI()));
		Text textBiomass = doc.createTextNode(Double.toString(s.getBiomass()));
		eleBiomass.appendChild(textBiomass);
		eleSpe.appendChild(eleBiomass);
		
		Element eleProdrate = doc.createElement(TAG_PB);
		eleProdrate.setAttribute(TAG_CI, Double.toString(s.getProdRateCI()));
		Text textProdrate = doc.createTextNode(Double.toString(s.getProdRate()));
		eleProdrate.appendChild(textProdrate);
		eleSpe.appendChild(eleProdrate);
		
		Element eleConsrate = doc.createElement(TAG_QB);
		eleConsrate.setAttribute(TAG_CI, Double.toString(s.getConsRateCI()));
		Text textConsrate = doc.createTextNode(Double.toString(s.getConsRate()));
		eleConsrate.appendChild(textConsrate);
		eleSpe.appendChild(eleConsrate);
		
		return eleSpe;
	}

	/**
	 * Encodes each character of the icon as one ISO-8859-1 byte written as two lowercase hex
	 * digits; for example, "A" becomes byte 65 and then "41". A null icon makes getBytes throw,
	 * which is caught and gives an empty string.
	 */
	private String generateIcon(String icon) {
		byte[] buffer = null;
		
		try {
			buffer = icon.getBytes("ISO-8859-1");		
		}
		catch (Exception e) {
			return "";
		}
		
		if (buffer == null) return null;
		
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < buffer.length; i++) {
			
			// Adding 256 makes every byte from -128 to 127 positive and at least two hex digits
			// long, and keeping the last two digits drops the extra leading 1. For example, byte
			// 10 gives 266, then "10a", then "0a", and byte -1 gives 255, then "ff".
			String s = Integer.toString(((int)buffer[i]) + 256, 16);
			s = s.substring(s.length()-2);
			res.append(s.toLowerCase());
		}
		
		return res.toString();
	}

	public EcoSystemDOMElement parse(Node node, Map<String, SpeciesBase> speciesMap, EcoSystemDOMAlgoFactory domFactory, EcoSystemFactory ecoFactory) {
		// The element needs attributes and child elements; every failed step below returns null
		// instead of the species it has started to fill.
		if ((node == null) || (!node.hasChildNodes()) || (!node.hasAttributes()) ) return null;
		
		Node attrNode = node.getAttributes().getNamedItem(TAG_ID);
		if (attrNode == null) return null;
		String id = attrNode.getNodeValue();
		if ((id == null) || (id.length() == 0)) return null;
		
		// The species is created first so each later field can be set on it as soon as that field
		// is parsed.
		Species s = ecoFactory.newSpecies(id);
		
		attrNode = node.getAttributes().getNamedItem(TAG_X);
		if (attrNode == null) return null;
		try {
			// x and y must be decimal integers, as Integer.toString writes them in generate, so a
			// value such as "1.5" returns null.
			int x = Integer.parseInt(attrNode.getNodeValue());
			s.setX(x);
		}
		catch (Exception e) {
			return null;
		}
		
		attrNode = node.getAttributes().getNamedItem(TAG_Y);
		if (attrNode == null) return null;
		try {
			int y = Integer.parseInt(attrNode.getNodeValue());
			s.setY(y);
		}
		catch (Exception e) {
			return null;
		}

		// Children are matched by position, not by searching, so they must come in the order
		// generate writes them, with no whitespace text or comment nodes between them.
		NodeList nodeList = node.getChildNodes(); 
		
		int currentNodeIndex = 0;
		Node currentNode = nodeList.item(currentNodeIndex++);

		if ((currentNode == null) || (!TAG_NAME.equals(currentNode.getNodeName()))) return null;
		// An empty name element is accepted and leaves the name as the factory set it.
		if (currentNode.hasChildNodes()) {
			Node textNode = IOAlgoUtilities.findTextNode(currentNode);
			if (textNode != null) {
				String name = textNode.getNodeValue();
				s.setName(name);
			}
		}
		
		currentNode = nodeList.item(currentNodeIndex++);
		// The states element must have at least one child, and the species' existing states are
		// cleared only after that check passes.
		if ((currentNode == null) || (!TAG_STATES.equals(currentNode.getNodeName())) || (!currentNode.hasChildNodes()) ) return null;
		s.clearStates();
		NodeList stateNodeList = currentNode.getChildNodes();
		int currentStateNodeIndex = 0;
		Node currentStateNode = stateNodeList.item(currentStateNodeIndex++);

		while (currentStateNode != null) {
			// Every child of states must be a state element with name and q attributes, so a
			// single stray node, including whitespace text, rejects the whole species.
			if ((!TAG_STATE.equals(currentStateNode.getNodeName()) || (!currentStateNode.hasAttributes()) )) return null;
			attrNode = currentStateNode.getAttributes().getNamedItem("name");
			if (attrNode == null) return null;
			String name = attrNode.getNodeValue();
			attrNode = currentStateNode.getAttributes().getNamedItem(TAG_Q);
			if (attrNode == null) return null;
			double q;
			try {
				q = Double.parseDouble(attrNode.getNodeValue());
			}
			catch (Exception e) {
				return null;
			}
			// A state whose q is exactly 1.0 goes through setStateName instead of being added. For
			// any other q, addState returning false aborts parsing with null.
			if (q == 1.0) s.setStateName(name, q);
			else {
				boolean res = s.addState(name, q);
				if (res == false) return null;
			}		
			currentStateNode = stateNodeList.item(currentStateNodeIndex++);
		}

		currentNode = nodeList.item(currentNodeIndex++);
		if ((currentNode == null) || (!TAG_ICON.equals(currentNode.getNodeName())) ) return null;

		// An empty icon element is accepted and leaves the icon unset.
		if (currentNode.hasChildNodes()) {
			Node textNode = IOAlgoUtilities.findTextNode(currentNode);
			if (textNode != null) {
				String icon = textNode.getNodeValue();
				s.setIcon(parseIcon(icon));
			}
		}
		
		currentNode = nodeList.item(currentNodeIndex++);
		// The biomass, pb and qb elements share one layout: a required ci attribute and a required
		// numeric text child, both parsed with Double.parseDouble. For example, <pb
		// ci="0.1">2.5</pb> sets prodRate to 2.5 and prodRateCI to 0.1.
		if ((currentNode == null) || (!TAG_BIOMASS.equals(currentNode.getNodeName())) || 
				(!currentNode.hasChildNodes()) || (!currentNode.hasAttributes()) ) return null;
		attrNode = currentNode.getAttributes().getNamedItem(TAG_CI);
		if (attrNode == null) return null;
		try {
			double biomassCI = Double.parseDouble(attrNode.getNodeValue());
			s.setBiomassCI(biomassCI);
		}
		catch (Exception e) {
			return null;
		}
		
		Node textNode = IOAlgoUtilities.findTextNode(currentNode);
		if (textNode == null) return null;
		try {
			double biomass = Double.parseDouble(textNode.getNodeValue());
			s.setBiomass(biomass);
		}
		catch (Exception e) {
			return null;
		}

		currentNode = nodeList.item(currentNodeIndex++);
		if ((currentNode == null) || (!TAG_PB.equals(currentNode.getNodeName())) || 
				(!currentNode.hasChildNodes()) || (!currentNode.hasAttributes()) ) return null;
		attrNode = currentNode.getAttributes().getNamedItem(TAG_CI);
		if (attrNode == null) return null;
		try {
			double prodrateCI = Double.parseDouble(attrNode.getNodeValue());
			s.setProdRateCI(prodrateCI);
		}
		catch (Exception e) {
			return null;
		}
		
		Node prodRateNode = IOAlgoUtilities.findTextNode(currentNode);
		if (prodRateNode == null) return null;
		try {
			double prodrate = Double.parseDouble(prodRateNode.getNodeValue());
			s.setProdRate(prodrate);
		}
		catch (Exception e) {
			return null;
		}

		currentNode = nodeList.item(currentNodeIndex++);
		if ((currentNode == null) || (!TAG_QB.equals(currentNode.getNodeName())) || 
				(!currentNode.hasChildNodes()) || (!currentNode.hasAttributes()) ) return null;
		attrNode = currentNode.getAttributes().getNamedItem(TAG_CI);
		if (attrNode == null) return null;
		try {
			double consrateCI = Double.parseDouble(attrNode.getNodeValue());
			s.setConsRateCI(consrateCI);
		}
		catch (Exception e) {
			return null;
		}
		
		Node consRateNode = IOAlgoUtilities.findTextNode(currentNode);
		if (consRateNode == null) return null;
		try {
			double consrate = Double.parseDouble(consRateNode.getNodeValue());
			s.setConsRate(consrate);
		}
		catch (Exception e) {
			return null;
		}

		return s;
	}

	/**
	 * Decodes the hex text from generateIcon two characters at a time into bytes, then reads them
	 * back as ISO-8859-1; for example, "41" gives "A". A null input gives an empty string, and any
	 * non-hex pair such as "zz" gives an empty string for the whole icon.
	 */
	private String parseIcon(String icon) {
		if (icon == null) return "";
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		int index = 0;
		int length = icon.length();
		while (index < length) {
			String s = "";
			if (index < length) s += icon.charAt(index++);
			// With an odd length, the last character is parsed alone as one hex digit, so "414"
			// yields bytes 65 and 4.
			if (index < length) s += icon.charAt(index++);
			try {
				if (s.length() > 0) baos.write(Integer.parseInt(s, 16));
			} catch (NumberFormatException e) {
				return "";
			}
		}
		
		try {
			// ISO-8859-1 maps each byte from 0 to 255 to one character, matching the encoding used
			// in generateIcon.
			return baos.toString("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

}
