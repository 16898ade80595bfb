/*
 * Converts reachable queries to and from an XML query element and renders them as text. generate
 * stores the species-to-states map under condition1 as species ids with state order numbers, and
 * always adds an empty condition2. parse rebuilds the map by resolving each id in the ecosystem
 * and each number as a position in that species' states, failing with null on the first bad node.
 * prettyPrint reads the same map to build a one-line summary. Because parse steps through children
 * by position, the XML must have no nodes between the expected elements.
 */
package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceElement;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceReachable;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.util.impl.ListMap;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IOAlgoQuerySourceReachable implements QuerySourceDOMElementIOAlgo {

	private static final String TAG_SPECIES = "species";
	private static final String TAG_ID = "id";
	private static final String TAG_STATE = "state";
	private static final String TAG_INDEX = "index";

	@Override
	public Element generate(Document doc, QuerySourceElement element) {
		/* cheack casting */
		QuerySourceReachable ele;
		// Any element that is not a reachable query makes the cast fail, and generate returns null
		// for it.
		try {
			ele = (QuerySourceReachable)element;
		}
		catch(ClassCastException e) {
			return null;
		}
		
		/* create xml representation */
		Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "reachable");
		Map<Species, Set<SpeciesState>> data1 = ele.getData1();
		// A null species map also produces null, so no partial query element is handed back.
		if(data1 != null) {
			Element eleCond1 = doc.createElement("condition1");
			for(Species spec : data1.keySet()) {
				Set<SpeciesState> states = data1.get(spec);
				// Empty state sets are skipped because parse treats a species element without
				// children as malformed.
				if(states.size() > 0) {
					Element eleSpecies = doc.createElement(TAG_SPECIES);
					eleSpecies.setAttribute(TAG_ID, spec.getId());
					for(SpeciesState state : states) {
						Element eleState = doc.createElement(TAG_STATE);
						// The order number written here is read back by parse as an index into the
						// species' state list.
						eleState.setAttribute(TAG_INDEX, Integer.toString(state.getOrder()));
						eleSpecies.appendChild(eleState);
					}
					eleCond1.appendChild(eleSpecies);
				}
			}
			eleQuery.appendChild(eleCond1);
			// condition2 holds no data for this query type, yet parse fails without it.
			Element eleCond2 = doc.createElement("condition2");
			eleQuery.appendChild(eleCond2);
			return eleQuery;
		}
		return null;
	}

	@Override
	public QuerySourceElement parse(Node node, QuerySourceFactory factory,
			EcoSystem es) {
		if(node == null || !node.hasChildNodes()) {
			return null;
		}
		else {
			/* check data */
			QuerySourceReachable ele = factory.newQueryReachable();
			NodeList nodeList = node.getChildNodes();
			int currentNodeIndex = 0;
			// The first child node must be condition1 itself; a leading text or comment node makes
			// parse fail.
			Node currentNode = nodeList.item(currentNodeIndex++);
			
			/* read using an XML document */
			Map<Species, Set<SpeciesState>> data1 = new ListMap<Species, Set<SpeciesState>>();
			if(currentNode == null || 
				!"condition1".equals(currentNode.getNodeName())) {
				return null;
			}
			NodeList speciesList = currentNode.getChildNodes();
			int currentSpeciesIndex = 0;
			Node currentSpeciesNode = speciesList.item(currentSpeciesIndex++);
			// Parsing stops at the first child that is not a species element with both attributes
			// and children, and the check below rejects that case.
			while(currentSpeciesNode != null && TAG_SPECIES.equals(currentSpeciesNode.getNodeName()) && 
					currentSpeciesNode.hasAttributes() && currentSpeciesNode.hasChildNodes()) {
				Species species = null;
				Node idNode = currentSpeciesNode.getAttributes().getNamedItem(TAG_ID);
				if(idNode == null) {
					return null;
				}
				else {
					String id = idNode.getNodeValue();
					// The species is found by comparing ids one by one; with no match the parse
					// fails as a whole.
					for(Species s : es.getSpecies()) {
						if(s.getId().equals(id)) {
							species = s;
							break;
						}
					}
				}
				if(species == null) {
					return null;
				}
				Set<SpeciesState> states = new ListSet<SpeciesState>();
				NodeList stateList = currentSpeciesNode.getChildNodes();
				int currentStateIndex = 0;
				Node currentStateNode = stateList.item(currentStateIndex++);
				while(currentStateNode != null && TAG_STATE.equals(currentStateNode.getNodeName()) && 
					currentStateNode.hasAttributes()) {
					Node indexNode = currentStateNode.getAttributes().getNamedItem(TAG_INDEX);
					if(indexNode == null) {
						return null;
					}
					else {
						int index;
						try {
							index = Integer.parseInt(indexNode.getNodeValue());
						}
						catch(NumberFormatException nfe) {
							return null;
						}
						// For a species with four states, only the indexes 0 to 3 are accepted,
						// and "-1" or "4" returns null.
						if(index < 0 || index >= species.getStates().size()) {
							return null;
						}
						else {
							states.add(species.getStates().get(index));
						}
					}
					currentStateNode = stateList.item(currentStateIndex++);
				}
				// Any leftover child that is not a proper state element rejects the query.
				if(currentStateNode != null) {
					return null;
				}
				// If the same species id appears twice, put replaces the earlier state set.
				data1.put(species, states);
				currentSpeciesNode = speciesList.item(currentSpeciesIndex++);
			}
			if(currentSpeciesNode != null) {
				return null;
			}
			// condition2 must be the very next child; its children are ignored.
			currentNode = nodeList.item(currentNodeIndex++);
			if(currentNode == null || 
				!"condition2".equals(currentNode.getNodeName())) {
				return null;
			}
			// The Void type allows only null for the second data slot.
			Void data2 = null;
			
			ele.setData(data1, data2);
			return ele;
		}
	}

	@Override
	public String prettyPrint(QuerySourceElement element) {
		/* cheack casting */
		QuerySourceReachable ele;
		try {
			ele = (QuerySourceReachable)element;
		}
		catch(ClassCastException e) {
			// Unlike generate, a wrong element type yields a translated error label here.
			return Translator.translate("Error");
		}
		
		/* create representation */
		String s = Translator.translate("Reachable Query")+":";
		Map<Species, Set<SpeciesState>> data1 = ele.getData1();
		if(data1 != null) {
			for(Species spec : data1.keySet()) {
				Set<SpeciesState> states = data1.get(spec);
				if(states.size() > 0) {
					s += "<"+spec.getName()+", [";
					for(SpeciesState state : states) {
						s += state.getName()+", ";
					}
					// Removing two characters strips the final ", ": one state Low gives "<Fox,
					// [Low, " and then "<Fox, [Low]>".
					s = s.substring(0, s.length()-2)+"]>";
				}
			}
		}
		// A null map leaves just the translated label and a colon.
		return s;
	}

}
