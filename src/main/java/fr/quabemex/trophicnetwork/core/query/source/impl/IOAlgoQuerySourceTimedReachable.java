/*
 * Converts timed-reachable queries to and from a DOM element and renders them as one line of text.
 * generate writes a query element typed timed_reachable. Its condition1 child lists each species
 * id with the positions of its chosen states, and its condition2 child holds a single time value.
 * parse walks that layout in a fixed order. It resolves species ids against the given ecosystem
 * and state positions against each species' state list, and returns null at the first mismatch
 * rather than a partial query. prettyPrint shows the same content using species and state names
 * and translated labels.
 */
package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceElement;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceTimedReachable;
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
 * I/O implementation of a timed reachable query
 */
public class IOAlgoQuerySourceTimedReachable implements QuerySourceDOMElementIOAlgo {

	/**
	 * Element and attribute names shared by generate and parse; renaming one here stops parse from
	 * reading elements written with the old name.
	 */
	private static final String TAG_SPECIES = "species";

	private static final String TAG_ID = "id";

	private static final String TAG_STATE = "state";

	private static final String TAG_INDEX = "index";

	private static final String TAG_TIME = "time";

	private static final String TAG_VALUE = "value";

	@Override
	public Element generate(Document doc, QuerySourceElement element) {
		QuerySourceTimedReachable query = null;
		try {
			// An element of another query type gives a null result instead of an exception.
			query = (QuerySourceTimedReachable) element;
		} catch (ClassCastException e) {
			return null;
		}
		Element eleQuery = doc.createElement("query");
		eleQuery.setAttribute("type", "timed_reachable");
		Map<Species, Set<SpeciesState>> data1 = query.getData1();
		// A missing species map here, or a missing time below, returns null and drops the nodes
		// built so far; createElement only creates them, and none has been attached to the
		// document tree yet.
		if (data1 == null)
			return null;
		Element eleCond1 = doc.createElement("condition1");
		for (Species species : data1.keySet()) {
			Set<SpeciesState> states = data1.get(species);
			// Species with an empty state set are left out, which matches parse, since parse
			// rejects a species element that has no children.
			if (states.size() > 0) {
				Element eleSpecies = doc.createElement(TAG_SPECIES);
				eleSpecies.setAttribute(TAG_ID, species.getId());
				for (SpeciesState state : states) {
					Element eleState = doc.createElement(TAG_STATE);
					// The state is written as its getOrder() value, and parse reads it back as a
					// position in the species' getStates() list, e.g. index 2 selects the third
					// state.
					eleState.setAttribute(TAG_INDEX, Integer.toString(state
							.getOrder()));
					eleSpecies.appendChild(eleState);
				}
				eleCond1.appendChild(eleSpecies);
			}
		}
		eleQuery.appendChild(eleCond1);
		Integer data2 = query.getData2();
		if (data2 == null)
			return null;
		Element eleCond2 = doc.createElement("condition2");
		Element eleTime = doc.createElement(TAG_TIME);
		// Written with Integer.toString so that parse's Integer.valueOf reads it back; a time of
		// 12 becomes value="12".
		eleTime.setAttribute(TAG_VALUE, data2.toString());
		eleCond2.appendChild(eleTime);
		eleQuery.appendChild(eleCond2);
		return eleQuery;
	}

	@Override
	public QuerySourceElement parse(Node node, QuerySourceFactory factory,
			EcoSystem es) {
		if (node == null || !node.hasChildNodes())
			return null;
		// The query object is created before any validation and is simply dropped when a later
		// check fails.
		QuerySourceTimedReachable query = factory.newQueryTimedReachable();
		NodeList nodeList = node.getChildNodes();
		int currentNodeIndex = 0;
		// Children are read by position with no skipping, so condition1 must be the very first
		// child node; a whitespace text node in front of it makes parsing fail.
		Node currentNode = nodeList.item(currentNodeIndex++);
		Map<Species, Set<SpeciesState>> data1 = new ListMap<Species, Set<SpeciesState>>();
		if (currentNode == null
				|| !"condition1".equals(currentNode.getNodeName()))
			return null;
		NodeList speciesList = currentNode.getChildNodes();
		int currentSpeciesIndex = 0;
		Node currentSpeciesNode = speciesList.item(currentSpeciesIndex++);
		// The loop stops at the first child that is not a species element with attributes and
		// children; the check after the loop then rejects the query unless the list has ended.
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
			// Linear search for an exact id match among the ecosystem's species; an id not found
			// there rejects the whole query.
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
			// Unlike species elements, state elements need only attributes, not children.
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
				// The bounds check runs before get(index): with three states, indices 0 to 2 pass,
				// while 3 or -1 return null instead of throwing.
				if (index < 0 || index >= species.getStates().size())
					return null;
				// The stored state is the species' own SpeciesState object taken from its list, so
				// the query refers to the same objects as the ecosystem.
				states.add(species.getStates().get(index));
				currentStateNode = stateList.item(currentStateIndex++);
			}
			// A non-null node here is a child the state loop could not accept, such as an element
			// with another name or a text node, so the species is rejected.
			if (currentStateNode != null)
				return null;
			data1.put(species, states);
			currentSpeciesNode = speciesList.item(currentSpeciesIndex++);
		}
		if (currentSpeciesNode != null)
			return null;

		// condition2 must be the second child node, directly after condition1; later children of
		// the query node are not examined.
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null
				|| !"condition2".equals(currentNode.getNodeName())
				|| !currentNode.hasChildNodes())
			return null;
		// Only the first child of condition2 is read, and it must be a time element with a value
		// attribute.
		Node timeNode = currentNode.getChildNodes().item(0);
		if (timeNode == null
				|| !TAG_TIME.equals(timeNode.getNodeName())
				|| !timeNode.hasAttributes())
			return null;
		Node valueNode = timeNode.getAttributes().getNamedItem(TAG_VALUE);
		if (valueNode == null)
			return null;
		Integer data2;
		try {
			// Integer.valueOf accepts a sign, so a time of -3 parses; only non-numeric text or a
			// number outside int range returns null.
			data2 = Integer.valueOf(valueNode.getNodeValue());
		} catch (NumberFormatException e) {
			return null;
		}
		// Data is set only after every check has passed, so a returned query always has both parts
		// filled.
		query.setData(data1, data2);
		return query;
	}

	@Override
	public String prettyPrint(QuerySourceElement element) {
		QuerySourceTimedReachable query = null;
		try {
			query = (QuerySourceTimedReachable) element;
		} catch (ClassCastException e) {
			// A wrong element type gives the translated word for Error rather than null.
			return Translator.translate("Error");
		}
		String s = Translator.translate("Timed Reachable Query") + ":";
		Map<Species, Set<SpeciesState>> data1 = query.getData1();
		if (data1 != null) {
			for (Species species : data1.keySet()) {
				Set<SpeciesState> states = data1.get(species);
				if (states.size() > 0) {
					// Species entries are appended with no separator between them, e.g. <A, [s1,
					// s2]><B, [s3]>.
					s += "<" + species.getName() + ", [";
					for (SpeciesState state : states)
						s += state.getName() + ", ";
					// The size check above guarantees at least one state, so there is always a
					// trailing ", " to cut before closing the bracket.
					s = s.substring(0, s.length() - 2) + "]>";
				}
			}
		}
		Integer data2 = query.getData2();
		if (data2 != null)
			s += " " + Translator.translate("Time") + ": " + data2.toString();
		return s;
	}

}
