/*
 * Converts never queries between their object form and an XML query element, and renders them as
 * one line of text. generate writes a query element of type never: condition1 lists, for each
 * species, the index of every chosen state, and an empty condition2 follows it. parse walks the
 * same shape back, matching ids against the ecosystem and indexes against each species' state
 * list. prettyPrint builds its summary from the same species-to-states map. parse reads children
 * strictly by position, so it accepts the generated layout only when no other nodes, such as
 * whitespace text, sit between the elements.
 */
package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceElement;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceNever;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.util.impl.ListMap;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IOAlgoQuerySourceNever implements QuerySourceDOMElementIOAlgo {

	private static final String TAG_SPECIES = "species";
	private static final String TAG_ID = "id";
	private static final String TAG_STATE = "state";
	private static final String TAG_INDEX = "index";

	@Override
	public Element generate(Document doc, QuerySourceElement element) {
		/* cheack casting */
		QuerySourceNever ele;
		// A failed cast means the element is another kind of query, and null is returned for it.
		try {
			ele = (QuerySourceNever)element;
		}
		catch(ClassCastException e) {
			return null;
		}
		
		/* create xml representation */
		Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "never");
		Map<Species, Set<SpeciesState>> data1 = ele.getData1();
		// With no species map nothing is written, and null is returned as for a wrong element
		// type.
		if(data1 != null) {
			Element eleCond1 = doc.createElement("condition1");
			for(Species spec : data1.keySet()) {
				Set<SpeciesState> states = data1.get(spec);
				// Species mapped to an empty state set are left out, so parse, which rejects a
				// species element without children, never meets one from here.
				if(states.size() > 0) {
					Element eleSpecies = doc.createElement(TAG_SPECIES);
					eleSpecies.setAttribute(TAG_ID, spec.getId());
					for(SpeciesState state : states) {
						Element eleState = doc.createElement(TAG_STATE);
						// Each state is stored by its order number, and parse reads that number
						// back as a position in the species' state list.
						eleState.setAttribute(TAG_INDEX, Integer.toString(state.getOrder()));
						eleSpecies.appendChild(eleState);
					}
					eleCond1.appendChild(eleSpecies);
				}
			}
			eleQuery.appendChild(eleCond1);
			// Never queries carry no second condition, but the empty condition2 element is still
			// written because parse requires it right after condition1.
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
			QuerySourceNever ele = factory.newQueryNever();
			NodeList nodeList = node.getChildNodes();
			int currentNodeIndex = 0;
			// Children are taken by position with no skipping, so the very first child node, of
			// any node type, must be the condition1 element.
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
			// The loop goes on only while each child is a species element with attributes and
			// children. The first child that fails ends the loop, and the check after it turns
			// that into a failed parse.
			while(currentSpeciesNode != null && TAG_SPECIES.equals(currentSpeciesNode.getNodeName()) && 
					currentSpeciesNode.hasAttributes() && currentSpeciesNode.hasChildNodes()) {
				Species species = null;
				Node idNode = currentSpeciesNode.getAttributes().getNamedItem(TAG_ID);
				if(idNode == null) {
					return null;
				}
				else {
					String id = idNode.getNodeValue();
					// Ids are matched by a linear scan of the ecosystem's species, taking the
					// first equal id. An unknown id makes the whole parse fail.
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
						// The index must be a valid position in the species' state list: with
						// three states, "2" selects the third and "3" makes parse return null.
						if(index < 0 || index >= species.getStates().size()) {
							return null;
						}
						else {
							states.add(species.getStates().get(index));
						}
					}
					currentStateNode = stateList.item(currentStateIndex++);
				}
				// A non-null node here is a child that is not a state element with attributes, and
				// it fails the whole parse.
				if(currentStateNode != null) {
					return null;
				}
				// Under the Map put contract, a species listed twice keeps only the states from
				// its last element.
				data1.put(species, states);
				currentSpeciesNode = speciesList.item(currentSpeciesIndex++);
			}
			if(currentSpeciesNode != null) {
				return null;
			}
			// Only the name of condition2 is checked; its content and any siblings after it are
			// not read.
			currentNode = nodeList.item(currentNodeIndex++);
			if(currentNode == null || 
				!"condition2".equals(currentNode.getNodeName())) {
				return null;
			}
			// The second data slot has type Void, so null is the only value it can hold.
			Void data2 = null;
			
			ele.setData(data1, data2);
			return ele;
		}
	}

	@Override
	public String prettyPrint(QuerySourceElement element) {
		/* cheack casting */
		QuerySourceNever ele;
		try {
			ele = (QuerySourceNever)element;
		}
		catch(ClassCastException e) {
			// A wrong query kind gives the translated word Error instead of null.
			return Translator.translate("Error");
		}
		
		/* create representation */
		String s = Translator.translate("Never Query")+":";
		Map<Species, Set<SpeciesState>> data1 = ele.getData1();
		if(data1 != null) {
			for(Species spec : data1.keySet()) {
				Set<SpeciesState> states = data1.get(spec);
				// Species with no states are skipped, and no separator is placed between species
				// entries.
				if(states.size() > 0) {
					s += "<"+spec.getName()+", [";
					for(SpeciesState state : states) {
						s += state.getName()+", ";
					}
					// Cutting the last two characters drops the trailing comma and space: states
					// Low and High give "<Wolf, [Low, High, " and then "<Wolf, [Low, High]>".
					s = s.substring(0, s.length()-2)+"]>";
				}
			}
		}
		// With a null or empty map, the result is only the translated label followed by a colon.
		return s;
	}

}
