package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceAlways;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceElement;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceFactory;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.util.impl.ListMap;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Methods to manage input/output (I/O) operations for always queries. 
 */
public class IOAlgoQuerySourceAlways implements QuerySourceDOMElementIOAlgo {

	// Constant used to identify species in XML format
	private static final String TAG_SPECIES = "species";
	// Constant used to identify the species id in XML format
	private static final String TAG_ID = "id";
	// Constant used to identify species state in XML format
	private static final String TAG_STATE = "state";
	// Constant used to identify the species state index in XML format
	private static final String TAG_INDEX = "index";

	/**
	 * Generates an XML element from the query.
	 * @param doc XML document.
	 * @param element The query from which the XML element must be generated.
	 * @see fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo#generate(org.w3c.dom.Document, fr.quabemex.trophicnetwork.core.query.source.QuerySourceElement)
	 */
	@Override
	public Element generate(Document doc, QuerySourceElement element) {
		/* cheack casting */
		QuerySourceAlways ele;
		// A cast failure is turned into a null result, so callers get null rather than an
		// exception when handed another kind of query.
		try {
			ele = (QuerySourceAlways)element;
		}
		catch(ClassCastException e) {
			return null;
		}
		
		/* create xml representation */
		Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "always");
		// Always queries hold a map from species to state sets as their first data item.
		Map<Species, Set<SpeciesState>> data1 = ele.getData1();
		// A null map produces no XML at all. An empty map still produces a query with an empty
		// condition1.
		if(data1 != null) {
			Element eleCond1 = doc.createElement("condition1");
			for(Species spec : data1.keySet()) {
				Set<SpeciesState> states = data1.get(spec);
				// Species with an empty state set are left out of the XML, so parse never sees a
				// species element without state children.
				if(states.size() > 0) {
					Element eleSpecies = doc.createElement(TAG_SPECIES);
					eleSpecies.setAttribute(TAG_ID, spec.getId());
					for(SpeciesState state : states) {
						Element eleState = doc.createElement(TAG_STATE);
						// The state is written by its order, which parse later reads back as a
						// position in the species' state list. For example, order 2 picks
						// getStates().get(2).
						eleState.setAttribute(TAG_INDEX, Integer.toString(state.getOrder()));
						eleSpecies.appendChild(eleState);
					}
					eleCond1.appendChild(eleSpecies);
				}
			}
			eleQuery.appendChild(eleCond1);
			// condition2 is always written empty, because parse requires it as the second child of
			// the query even though it carries no data.
			Element eleCond2 = doc.createElement("condition2");
			eleQuery.appendChild(eleCond2);
			return eleQuery;
		}
		return null;
	}

	/**
	 * Parses XML elements and generates queries.
	 * @param node XML elements which must be parsed in order to obtain the query. 
	 * @param factory Source query factory used to generate a basic query.
	 * @param es Ecosystem related to the query object.
	 * @see fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo#parse(org.w3c.dom.Node, fr.quabemex.trophicnetwork.core.query.source.QuerySourceFactory, fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem)
	 */
	@Override
	public QuerySourceElement parse(Node node, QuerySourceFactory factory,
			EcoSystem es) {
		// An element with no children cannot hold the required condition1 and condition2, so it is
		// rejected at once.
		if(node == null || !node.hasChildNodes()) {
			return null;
		}
		else {
			/* check data */
			QuerySourceAlways ele = factory.newQueryAlways();
			NodeList nodeList = node.getChildNodes();
			int currentNodeIndex = 0;
			// Children are read strictly by position. Any node before condition1, including a
			// whitespace text node, makes the whole parse fail.
			Node currentNode = nodeList.item(currentNodeIndex++);
			
			/* read using an XML document */
			Map<Species, Set<SpeciesState>> data1 = new ListMap<Species, Set<SpeciesState>>();
			if(currentNode == null || 
				!"condition1".equals(currentNode.getNodeName())) {
				// Every malformed case returns null and never a partial query, so the factory-made
				// object is discarded.
				return null;
			}
			NodeList speciesList = currentNode.getChildNodes();
			int currentSpeciesIndex = 0;
			Node currentSpeciesNode = speciesList.item(currentSpeciesIndex++);
			// The loop stops at the first child that is not a species element with attributes and
			// children. The check after the loop then turns any such leftover into a failure.
			while(currentSpeciesNode != null && TAG_SPECIES.equals(currentSpeciesNode.getNodeName()) && 
					currentSpeciesNode.hasAttributes() && currentSpeciesNode.hasChildNodes()) {
				Species species = null;
				Node idNode = currentSpeciesNode.getAttributes().getNamedItem(TAG_ID);
				if(idNode == null) {
					return null;
				}
				else {
					String id = idNode.getNodeValue();
					// Species are matched by exact id against the given ecosystem. The first match
					// wins, and an id absent from the ecosystem fails the parse.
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
				// The rules for states mirror those for species: only state elements with
				// attributes are consumed, in document order.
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
						// The index must lie in 0 to size-1 of this species' state list. For
						// example, a species with 3 states accepts 0, 1 and 2 only.
						if(index < 0 || index >= species.getStates().size()) {
							return null;
						}
						else {
							// States are added to a ListSet, so a repeated index adds nothing new.
							states.add(species.getStates().get(index));
						}
					}
					currentStateNode = stateList.item(currentStateIndex++);
				}
				// Reaching this point with a node left means a non-state child stopped the loop
				// early, which is treated as malformed.
				if(currentStateNode != null) {
					return null;
				}
				// If a species id appears twice, the ListMap put decides whether the second state
				// set replaces the first.
				data1.put(species, states);
				currentSpeciesNode = speciesList.item(currentSpeciesIndex++);
			}
			if(currentSpeciesNode != null) {
				return null;
			}
			// Only the name of the second child is checked. Its contents and any later siblings
			// are ignored.
			currentNode = nodeList.item(currentNodeIndex++);
			if(currentNode == null || 
				!"condition2".equals(currentNode.getNodeName())) {
				return null;
			}
			// Always queries carry no second data item, so it is set to null.
			Void data2 = null;
			
			ele.setData(data1, data2);
			return ele;
		}
	}

	/**
	 * Returns in a string a representation of an always query.
	 * @param element The query which must be represented in a string.
	 * @see fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo#prettyPrint(fr.quabemex.trophicnetwork.core.query.source.QuerySourceElement)
	 */
	@Override
	public String prettyPrint(QuerySourceElement element) {
		/* cheack casting */
		QuerySourceAlways ele;
		try {
			ele = (QuerySourceAlways)element;
		}
		catch(ClassCastException e) {
			return Translator.translate("Error");
		}
		
		/* create representation */
		String s = Translator.translate("Always Query")+":";
		Map<Species, Set<SpeciesState>> data1 = ele.getData1();
		if(data1 != null) {
			for(Species spec : data1.keySet()) {
				Set<SpeciesState> states = data1.get(spec);
				// Species without states are skipped, so the substring below always has at least
				// one trailing ", " to cut.
				if(states.size() > 0) {
					s += "<"+spec.getName()+", [";
					for(SpeciesState state : states) {
						s += state.getName()+", ";
					}
					// This removes the last ", ". For example, "[A, B, " becomes "[A, B]>".
					s = s.substring(0, s.length()-2)+"]>";
				}
			}
		}
		return s;
	}

}
