package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMVisitor;

import java.awt.Color;
import java.awt.Point;
import java.security.InvalidParameterException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Plain mutable location. Name and invariant default to empty strings, label positions start at
 * (0, 0) and the colour starts as null, meaning no colour.
 */
public class LocationImpl implements Location {

	private String id;

	private String name = "";
	private Point namePosition = new Point();

	private String invariant = "";
	private Point invariantPosition = new Point();

	/**
	 * NORMAL is also what IOAlgoLocation reads when no urgent or committed mark is present.
	 */
	private Location.Type type = Location.Type.NORMAL;

	private int x;
	private int y;

	private Color color;

	/**
	 * Construct a Location. The values are given through the setters, so a subclass sees them in
	 * its overridden setters.
	 * 
	 * @param id
	 *            String the ID of the Location, unique within one automaton.
	 * @param name
	 *            String the name, null meaning empty.
	 * @param invariant
	 *            String the invariant, null meaning empty.
	 * @param type
	 *            Location.Type the type, null meaning NORMAL.
	 * @throws InvalidParameterException
	 *             if id is null.
	 */
	public LocationImpl(String id, String name, String invariant, Location.Type type)
			throws InvalidParameterException {
		// Edges and the init reference point at the id, so a location cannot go without one.
		if (id == null)
			throw new InvalidParameterException("Cannot init a location without id");

		setId(id);
		// A null name or invariant keeps the empty default, so getName and getInvariant start
		// non-null.
		if (name != null)
			setName(name);
		if (invariant != null)
			setInvariant(invariant);
		// A null type keeps NORMAL.
		if (type != null)
			setType(type);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Point getNamePosition() {
		// The live Point is returned, so changing its x or y moves the label without going through
		// setNamePosition.
		return namePosition;
	}

	@Override
	public void setNamePosition(Point position) {
		// A null position is ignored and the previous one kept.
		if (position != null)
			this.namePosition = position;
	}

	@Override
	public String getInvariant() {
		return invariant;
	}

	@Override
	public void setInvariant(String invariant) {
		this.invariant = invariant;
	}

	@Override
	public Point getInvariantPosition() {
		// The live Point is returned, as for the name position.
		return invariantPosition;
	}

	@Override
	public void setInvariantPosition(Point position) {
		if (position != null)
			this.invariantPosition = position;
	}

	@Override
	public Location.Type getType() {
		return type;
	}

	@Override
	public void setType(Location.Type type) {
		this.type = type;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public void setX(int x) {
		this.x = x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public void setY(int y) {
		this.y = y;
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public Element accept(Document doc, TimedAutomatonDOMVisitor tav) {
		// The visitor picks visitLocation by this call, so the writer needs no type test here.
		return tav.visitLocation(doc, this);
	}

}
