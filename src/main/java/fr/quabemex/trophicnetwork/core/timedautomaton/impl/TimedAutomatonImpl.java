package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMVisitor;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.awt.Point;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Plain mutable automaton. Locations and edges are kept in the order they were added, and edges
 * are looked up by scanning, so an edge may change its ends after it was added. The sets are handed
 * out live by getLocations and getEdges.
 */
public class TimedAutomatonImpl implements TimedAutomaton {

	private String name;
	private Point namePosition = new Point();

	private String parameter = "";
	private Point parameterPosition = new Point();

	private String declaration = "";

	/**
	 * The locations, in insertion order; no two share an id.
	 */
	protected final Set<Location> locations = new ListSet<Location>();

	/**
	 * The edges, in insertion order.
	 */
	protected final Set<Edge> edges = new ListSet<Edge>();

	private Location initLocation;

	/**
	 * Construct an empty Timed Automaton.
	 * 
	 * @param name
	 *            String the name of the Timed Automaton.
	 */
	public TimedAutomatonImpl(String name) {
		this.name = name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setNamePosition(Point position) {
		// A null position is ignored and the previous one kept.
		if (position != null)
			this.namePosition = position;
	}

	@Override
	public Point getNamePosition() {
		return namePosition;
	}

	@Override
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	@Override
	public String getParameter() {
		return parameter;
	}

	@Override
	public void setParameterPosition(Point position) {
		if (position != null)
			this.parameterPosition = position;
	}

	@Override
	public Point getParameterPosition() {
		return parameterPosition;
	}

	@Override
	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	@Override
	public String getDeclaration() {
		return declaration;
	}

	@Override
	public boolean addLocation(Location location) {
		// Edges and the init reference point at ids, so a second location with a taken id is
		// refused.
		if (location == null || getLocationById(location.getId()) != null)
			return false;
		// getLocationById(null) never matches, so the id check does not stop a location whose id
		// is null.
		return locations.add(location);
	}

	@Override
	public boolean removeLocation(Location location) {
		// The edges and the init reference are only touched when the location was actually held.
		if (!locations.remove(location))
			return false;
		// The attached edges go through removeEdge so that a subclass sees each of them leave.
		for (Edge e : findEdgesFrom(location))
			removeEdge(e);
		for (Edge e : findEdgesTo(location))
			removeEdge(e);
		// equals is called on the location, so a null initLocation is fine here.
		if (location.equals(initLocation))
			initLocation = null;
		return true;
	}

	@Override
	public boolean hasLocation(Location location) {
		return locations.contains(location);
	}

	@Override
	public Location getLocationById(String id) {
		for (Location l : locations) {
			// The first match in insertion order is returned. Locations with a null id never
			// match.
			if (l.getId() != null && l.getId().equals(id))
				return l;
		}
		return null;
	}

	@Override
	public Set<Location> getLocations() {
		return locations;
	}

	@Override
	public boolean setInitLocation(Location initLocation) {
		// Only a location this automaton holds can start it.
		if (!hasLocation(initLocation))
			return false;
		this.initLocation = initLocation;
		return true;
	}

	@Override
	public Location getInitLocation() {
		return initLocation;
	}

	@Override
	public boolean addEdge(Edge edge) {
		if (edge == null)
			return false;
		// The ends of the edge are not checked against the locations of this automaton.
		return edges.add(edge);
	}

	@Override
	public boolean removeEdge(Edge edge) {
		return edges.remove(edge);
	}

	@Override
	public boolean hasEdge(Edge edge) {
		return edges.contains(edge);
	}

	@Override
	public Set<Edge> getEdges() {
		return edges;
	}

	@Override
	public Set<Edge> findEdgesBetween(Location from, Location to) {
		// Both directions count; ends are compared with equals, as EdgeImpl does, and the ends of
		// an edge are never null.
		Set<Edge> found = new ListSet<Edge>();
		for (Edge e : edges) {
			// Comparing both orders means an edge from A to B is found for (A, B) and for (B, A).
			if ((e.getFrom().equals(from) && e.getTo().equals(to)) || (e.getFrom().equals(to) && e.getTo().equals(from)))
				found.add(e);
		}
		return found;
	}

	@Override
	public Set<Edge> findEdgesFrom(Location from) {
		// A new set is returned, so callers may remove edges while looping over it.
		Set<Edge> found = new ListSet<Edge>();
		for (Edge e : edges) {
			if (e.getFrom().equals(from))
				found.add(e);
		}
		return found;
	}

	@Override
	public Set<Edge> findEdgesTo(Location to) {
		Set<Edge> found = new ListSet<Edge>();
		for (Edge e : edges) {
			if (e.getTo().equals(to))
				found.add(e);
		}
		return found;
	}

	@Override
	public Element accept(Document doc, TimedAutomatonDOMVisitor tav) {
		return tav.visitTimedAutomaton(doc, this);
	}

}
