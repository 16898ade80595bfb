/*
 * Converts which-date queries to and from a DOM element and renders them as text. Such a query
 * carries only a map from species to chosen states. generate writes that map under condition1, as
 * species ids with state positions, followed by an empty condition2. parse checks the same layout
 * in order, resolving ids against the ecosystem and positions against each species' state list,
 * and returns null at the first mismatch. prettyPrint lists species and state names after a
 * translated label.
 */
package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceElement;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichDate;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.util.impl.ListMap;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IOAlgoQuerySourceWhichDate implements QuerySourceDOMElementIOAlgo {

	/**
	 * These names must match between generate and parse for a written query to be read back.
	 */
	private static final String TAG_SPECIES = "species";

	private static final String TAG_ID = "id";

	private static final String TAG_STATE = "state";

	private static final String TAG_INDEX = "index";

	@Override
	public Element generate(Document doc, QuerySourceElement element) {
		QuerySourceWhichDate query = null;
		try {
			// An element of another query type yields null instead of an exception.
			query = (QuerySourceWhichDate) element;
		} catch (ClassCastException e) {
			return null;
		}
		Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "whichdate");
		Map<Species, Set<SpeciesState>> data1 = query.getData1();
		if (data1 == null)
			return null;
		Element eleCond1 = doc.createElement("condition1");
		for (Species species : data1.keySet()) {
			Set<SpeciesState> states = data1.get(species);
			// Species with no selected states are omitted; parse would reject a species element
			// with no children anyway.
			if (states.size() > 0) {
				Element eleSpecies = doc.createElement(TAG_SPECIES);
				eleSpecies.setAttribute(TAG_ID, species.getId());
				for (SpeciesState state : states) {
					Element eleState = doc.createElement(TAG_STATE);
					// getOrder() is written as the index that parse later uses to pick from
					// getStates(), e.g. 0 for the first state.
					eleState.setAttribute(TAG_INDEX, Integer.toString(state
							.getOrder()));
					eleSpecies.appendChild(eleState);
				}
				eleCond1.appendChild(eleSpecies);
			}
		}
		eleQuery.appendChild(eleCond1);
		// condition2 carries no data for this type but is still written, because parse requires it
		// as the second child.
		Element eleCond2 = doc.createElement("condition2");
		eleQuery.appendChild(eleCond2);
		return eleQuery;
	}

	@Override
	public QuerySourceElement parse(Node node, QuerySourceFactory factory,
			EcoSystem es) {
		if (node == null || !node.hasChildNodes())
			return null;
		QuerySourceWhichDate query = factory.newQueryWhichDate();
		NodeList nodeList = node.getChildNodes();
		int currentNodeIndex = 0;
		// condition1 must be the first child node; whitespace text in front of it is not skipped
		// and makes parsing fail.
		Node currentNode = nodeList.item(currentNodeIndex++);
		Map<Species, Set<SpeciesState>> data1 = new ListMap<Species, Set<SpeciesState>>();
		if (currentNode == null
				|| !"condition1".equals(currentNode.getNodeName()))
			return null;
		NodeList speciesList = currentNode.getChildNodes();
		int currentSpeciesIndex = 0;
		Node currentSpeciesNode = speciesList.item(currentSpeciesIndex++);
		// Every child of condition1 must be a species element with attributes and children;
		// anything else fails the check after the loop.
		while (currentSpeciesNode != null
				&& TAG_SPECIES.equals(currentSpeciesNode.getNodeName())
				&& currentSpeciesNode.hasAttributes()
				&& currentSpeciesNode.hasChildNodes()) {
			Species species = null;
			Node idNode = currentSpeciesNode.getAttributes().getNamedItem(
					TAG_ID);
			if (idNode == null)
				return null;
			String id = idNode.getNodeValue();
			// Linear search by exact id in the given ecosystem; an unknown id rejects the whole
			// query.
			for (Species s : es.getSpecies())
				if (s.getId().equals(id)) {
					species = s;
					break;
				}
			if (species == null)
				return null;
			Set<SpeciesState> states = new ListSet<SpeciesState>();
			NodeList stateList = currentSpeciesNode.getChildNodes();
			int currentStateIndex = 0;
			Node currentStateNode = stateList.item(currentStateIndex++);
			while (currentStateNode != null
					&& TAG_STATE.equals(currentStateNode.getNodeName())
					&& currentStateNode.hasAttributes()) {
				Node indexNode = currentStateNode.getAttributes().getNamedItem(
						TAG_INDEX);
				if (indexNode == null)
					return null;
				int index;
				try {
					index = Integer.parseInt(indexNode.getNodeValue());
				} catch (NumberFormatException e) {
					return null;
				}
				// Range check against the species' state list: with two states only 0 and 1 are
				// accepted.
				if (index < 0 || index >= species.getStates().size())
					return null;
				states.add(species.getStates().get(index));
				currentStateNode = stateList.item(currentStateIndex++);
			}
			// Any child the state loop stopped on, whether an element or a text node, rejects the
			// species.
			if (currentStateNode != null)
				return null;
			data1.put(species, states);
			currentSpeciesNode = speciesList.item(currentSpeciesIndex++);
		}
		if (currentSpeciesNode != null)
			return null;

		// condition2 is checked only by name; its contents and any later siblings are ignored.
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null
				|| !"condition2".equals(currentNode.getNodeName()))
			return null;
		// The second data slot is typed Void, so null is its only possible value.
		Void data2 = null;
		query.setData(data1, data2);
		return query;
	}

	@Override
	public String prettyPrint(QuerySourceElement element) {
		QuerySourceWhichDate query = null;
		try {
			query = (QuerySourceWhichDate) element;
		} catch (ClassCastException e) {
			// A wrong element type gives the translated word for Error.
			return Translator.translate("Error");
		}
		String s = Translator.translate("WhichDate Query") + ":";
		Map<Species, Set<SpeciesState>> data1 = query.getData1();
		if (data1 != null) {
			for (Species species : data1.keySet()) {
				Set<SpeciesState> states = data1.get(species);
				if (states.size() > 0) {
					s += "<" + species.getName() + ", [";
					for (SpeciesState state : states)
						s += state.getName() + ", ";
					// At least one state is present here, so removing the last ", " never cuts
					// into the opening bracket.
					s = s.substring(0, s.length() - 2) + "]>";
				}
			}
		}
		// There is no time part for this type; a sample result is "WhichDate Query:<A, [s1, s2]>",
		// with the label translated.
		return s;
	}

}
