package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMElement;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMVisitor;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonFactory;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;

import java.awt.Color;
import java.awt.Point;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes one location as a location element: the id, x, y and color attributes, then
 * the children name, invariant label and urgent or committed mark, in that order. The parser reads
 * the children in that order too, so the writer and reader have to change together.
 */
public class IOAlgoLocation implements TimedAutomatonDOMElementIOAlgo {

	/**
	 * These attribute and tag names must match between generate and parse for a location to
	 * survive a round trip.
	 */
	private static final String TAG_ID = "id";
	private static final String TAG_X = "x";
	private static final String TAG_Y = "y";
	private static final String TAG_COLOR = "color";
	private static final String TAG_NAME = "name";
	private static final String TAG_LABEL = "label";
	private static final String TAG_KIND = "kind";
	private static final String TAG_INVARIANT = "invariant";
	private static final String TAG_URGENT = "urgent";
	/**
	 * The file spells it committed, where Location.Type spells it COMMITED.
	 */
	private static final String TAG_COMMITTED = "committed";

	@Override
	public Element generate(Document doc, TimedAutomatonDOMVisitor visitor, TimedAutomatonDOMElement element) {
		if (doc == null || element == null) {
			return null;
		}
		Location l = null;
		try {
			// Any other kind of element is not written, and the caller gets null.
			l = (Location) element;
		} catch (ClassCastException e) {
			return null;
		}
		// The id is what the init and transition refs point at, so a location without one cannot
		// be written.
		if (l.getId() == null) {
			return null;
		}

		Element eleLoc = doc.createElement(TAG_LOCATION);
		eleLoc.setAttribute(TAG_ID, l.getId());
		// A location at (0, 0) gets no x or y attributes, and parse reads the missing ones back as
		// 0.
		setPosition(eleLoc, new Point(l.getX(), l.getY()));
		if (l.getColor() != null) {
			// getRGB carries alpha in its top byte, so it is masked off: opaque red 0xffff0000
			// becomes "#ff0000". Alpha is not written, so a translucent colour comes back opaque.
			eleLoc.setAttribute(TAG_COLOR, String.format("#%06x", l.getColor().getRGB() & 0xffffff));
		}

		// Empty texts are left out, as for the other parts.
		String name = l.getName();
		if (name != null && name.length() != 0) {
			Element eleName = doc.createElement(TAG_NAME);
			setPosition(eleName, l.getNamePosition());
			eleName.appendChild(doc.createTextNode(name));
			eleLoc.appendChild(eleName);
		}

		String invariant = l.getInvariant();
		if (invariant != null && invariant.length() != 0) {
			Element eleLab = doc.createElement(TAG_LABEL);
			eleLab.setAttribute(TAG_KIND, TAG_INVARIANT);
			setPosition(eleLab, l.getInvariantPosition());
			eleLab.appendChild(doc.createTextNode(invariant));
			eleLoc.appendChild(eleLab);
		}

		// NORMAL writes no mark, and parse falls back to NORMAL when no mark follows the labels.
		if (l.getType() == Location.Type.URGENT) {
			eleLoc.appendChild(doc.createElement(TAG_URGENT));
		} else if (l.getType() == Location.Type.COMMITED) {
			eleLoc.appendChild(doc.createElement(TAG_COMMITTED));
		}

		return eleLoc;
	}

	@Override
	public TimedAutomatonDOMElement parse(Node node, Map<String, Location> locationMap,
			TimedAutomatonDOMAlgoFactory domFactory, TimedAutomatonFactory taFactory) {
		// Unlike a transition, a location may have no children at all.
		if (node == null || !node.hasAttributes()) {
			return null;
		}
		Node attrID = node.getAttributes().getNamedItem(TAG_ID);
		if (attrID == null) {
			return null;
		}
		Point position = getPosition(node);
		Color color = null;
		try {
			Node attrColor = node.getAttributes().getNamedItem(TAG_COLOR);
			if (attrColor != null) {
				// Color.decode takes the "#rrggbb" form written above. Text it cannot read rejects
				// the whole location, not just its colour.
				color = Color.decode(attrColor.getNodeValue());
			}
		} catch (NumberFormatException e) {
			return null;
		}

		// Children are matched by position with no skipping, as in IOAlgoEdge.
		NodeList nodeList = node.getChildNodes();
		int currentNodeIndex = 0;
		// item returns null past the last child, which ends every step below.
		Node currentNode = nodeList.item(currentNodeIndex++);

		String name = "";
		// A missing name element leaves an empty name at (0, 0), the same defaults LocationImpl
		// starts with.
		Point namePosition = new Point();
		if (currentNode != null && TAG_NAME.equals(currentNode.getNodeName())) {
			Node textNode = IOAlgoUtilities.findTextNode(currentNode);
			if (textNode != null) {
				name = textNode.getNodeValue();
			}
			namePosition = getPosition(currentNode);
			currentNode = nodeList.item(currentNodeIndex++);
		}

		String invariant = "";
		Point invariantPosition = new Point();
		// Labels of another kind are consumed and dropped.
		while (currentNode != null && TAG_LABEL.equals(currentNode.getNodeName())) {
			Node kindNode = currentNode.getAttributes().getNamedItem(TAG_KIND);
			Node textNode = IOAlgoUtilities.findTextNode(currentNode);
			// If several invariant labels appear, the last one wins.
			if (kindNode != null && TAG_INVARIANT.equals(kindNode.getNodeValue()) && textNode != null) {
				invariant = textNode.getNodeValue();
				invariantPosition = getPosition(currentNode);
			}
			currentNode = nodeList.item(currentNodeIndex++);
		}

		Location.Type type = Location.Type.NORMAL;
		// Only the child right after the labels is checked, so a mark placed anywhere else is
		// ignored and the type stays NORMAL.
		if (currentNode != null && TAG_URGENT.equals(currentNode.getNodeName())) {
			type = Location.Type.URGENT;
		} else if (currentNode != null && TAG_COMMITTED.equals(currentNode.getNodeName())) {
			type = Location.Type.COMMITED;
		}

		// Each getPosition above returns null for a non-numeric x or y. Any of them rejects the
		// location, but only after all children are read.
		if (position == null || namePosition == null || invariantPosition == null) {
			return null;
		}
		// The factory decides the class, so the controller factory gets a location with a
		// presentation.
		Location location = taFactory.newLocation(attrID.getNodeValue(), name, invariant, type);
		if (location == null) {
			return null;
		}
		location.setX(position.x);
		location.setY(position.y);
		// A null colour leaves the location without a colour.
		location.setColor(color);
		location.setNamePosition(namePosition);
		location.setInvariantPosition(invariantPosition);
		return location;
	}

	/**
	 * Writes the x and y attributes, except for (0, 0), which parse gives back for missing ones.
	 */
	private static void setPosition(Element element, Point position) {
		// Skipping (0, 0) keeps files short, and the round trip is unchanged because parse
		// defaults missing attributes to 0.
		if (position != null && (position.x != 0 || position.y != 0)) {
			element.setAttribute(TAG_X, Integer.toString(position.x));
			element.setAttribute(TAG_Y, Integer.toString(position.y));
		}
	}

	/**
	 * Reads the x and y attributes, a missing one being 0; null if one is not a number.
	 */
	private static Point getPosition(Node node) {
		Point position = new Point();
		try {
			Node attrX = node.getAttributes().getNamedItem(TAG_X);
			if (attrX != null) {
				position.x = Integer.parseInt(attrX.getNodeValue());
			}
			Node attrY = node.getAttributes().getNamedItem(TAG_Y);
			if (attrY != null) {
				position.y = Integer.parseInt(attrY.getNodeValue());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return position;
	}
}
