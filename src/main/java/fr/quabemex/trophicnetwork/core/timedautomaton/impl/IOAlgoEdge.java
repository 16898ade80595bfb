/*
 * Converts an edge between two locations to and from a DOM element. generate writes source and
 * target references by location id, then up to four kind-tagged label children with text and
 * optional coordinates, then one nail child per bend point, and puts the edge id and its position
 * on the edge element as attributes. parse reads the children back by position in that same order
 * and resolves the source and target ids through the caller's location map. It then builds the
 * edge with the automaton factory and fills in labels, nails, id and id position. Either method
 * returns null instead of throwing on bad input.
 */
package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMElement;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMVisitor;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonFactory;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;

import java.awt.Point;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The Class IOAlgoEdge. This class implements a TimedAutomatonDOMElementIOAlgo interface by parsing or generating an
 * Element from DOM document with a Edge object.
 * 
 */
public class IOAlgoEdge implements TimedAutomatonDOMElementIOAlgo {
    /**
     * Attribute and element names of the edge format; TAG_SELECT, TAG_GUARD, TAG_SYNC and
     * TAG_UPDATE serve as values of the kind attribute, not as element names.
     */
    private static final String TAG_ID = "id";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_SOURCE = "source";
    private static final String TAG_TARGET = "target";
    private static final String TAG_REF = "ref";
    private static final String TAG_LABEL = "label";
    private static final String TAG_KIND = "kind";
    private static final String TAG_SELECT = "select";
    private static final String TAG_GUARD = "guard";
    private static final String TAG_SYNC = "synchronisation";
    private static final String TAG_UPDATE = "assignment";
    private static final String TAG_NAIL = "nail";

    @Override
    public Element generate(Document doc, TimedAutomatonDOMVisitor visitor, TimedAutomatonDOMElement element) {
        // The visitor is not used when writing an edge, so only the document and element are
        // checked.
        if (doc == null || element == null) {
            return null;
        }
        Edge e = null;
        try {
            e = (Edge) element;
        } catch (ClassCastException exception) {
            return null;
        }

        Element eleTran = doc.createElement(TAG_EDGE);

        String id = e.getID();
        if (id != null && id.length() > 0) {
            eleTran.setAttribute(TAG_ID, id);
        }

        Point idPosition = e.getIDPosition();
        // Coordinates are written only when at least one is non-zero; parse defaults a missing x
        // or y to 0, so (0,0) round-trips as no attributes at all, while (5,0) is written as x=5,
        // y=0.
        if (idPosition != null && (idPosition.x != 0 || idPosition.y != 0)) {
            eleTran.setAttribute(TAG_X, Integer.toString(idPosition.x));
            eleTran.setAttribute(TAG_Y, Integer.toString(idPosition.y));
        }

        Element eleSrc = doc.createElement(TAG_SOURCE);
        // The references hold the ids of the two locations; parse looks these same ids up in its
        // location map, so they must match the ids written for the locations.
        eleSrc.setAttribute(TAG_REF, e.getFrom().getId());
        eleTran.appendChild(eleSrc);

        Element eleTar = doc.createElement(TAG_TARGET);
        eleTar.setAttribute(TAG_REF, e.getTo().getId());
        eleTran.appendChild(eleTar);

        // Labels are written in the fixed order select, guard, synchronisation, assignment, each
        // only when its text is non-empty.
        String select = e.getSelect();
        if (select != null && select.length() != 0) {
            Element eleLab = doc.createElement(TAG_LABEL);
            eleLab.setAttribute(TAG_KIND, TAG_SELECT);
            Point position = e.getSelectPosition();
            if (position != null && (position.x != 0 || position.y != 0)) {
                eleLab.setAttribute(TAG_X, Integer.toString(position.x));
                eleLab.setAttribute(TAG_Y, Integer.toString(position.y));

            }

            Text text = doc.createTextNode(select);
            eleLab.appendChild(text);
            eleTran.appendChild(eleLab);
        }

        String guard = e.getGuard();
        if (guard != null && guard.length() != 0) {
            Element eleLab = doc.createElement(TAG_LABEL);
            eleLab.setAttribute(TAG_KIND, TAG_GUARD);
            Point position = e.getGuardPosition();
            if (position != null && (position.x != 0 || position.y != 0)) {
                eleLab.setAttribute(TAG_X, Integer.toString(position.x));
                eleLab.setAttribute(TAG_Y, Integer.toString(position.y));
            }

            Text text = doc.createTextNode(guard);
            eleLab.appendChild(text);
            eleTran.appendChild(eleLab);
        }

        String synchronisation = e.getSync();
        if (synchronisation != null && synchronisation.length() != 0) {
            Element eleLab = doc.createElement(TAG_LABEL);
            eleLab.setAttribute(TAG_KIND, TAG_SYNC);
            Point position = e.getSyncPosition();
            if (position != null && (position.x != 0 || position.y != 0)) {
                eleLab.setAttribute(TAG_X, Integer.toString(position.x));
                eleLab.setAttribute(TAG_Y, Integer.toString(position.y));
            }

            Text text = doc.createTextNode(synchronisation);
            eleLab.appendChild(text);
            eleTran.appendChild(eleLab);
        }

        String assignment = e.getUpdate();
        if (assignment != null && assignment.length() != 0) {
            Element eleLab = doc.createElement(TAG_LABEL);
            eleLab.setAttribute(TAG_KIND, TAG_UPDATE);
            Point position = e.getUpdatePosition();
            if (position != null && (position.x != 0 || position.y != 0)) {
                eleLab.setAttribute(TAG_X, Integer.toString(position.x));
                eleLab.setAttribute(TAG_Y, Integer.toString(position.y));
            }

            Text text = doc.createTextNode(assignment);
            eleLab.appendChild(text);
            eleTran.appendChild(eleLab);
        }

        // Nails come last and always carry both coordinates, since parse rejects a nail missing
        // either one; list order is kept.
        List<Point> nails = e.getNails();
        for (int i = 0; i < nails.size(); i++) {
            Point p = nails.get(i);
            Element eleNail = doc.createElement(TAG_NAIL);
            eleNail.setAttribute(TAG_X, Integer.toString(p.x));
            eleNail.setAttribute(TAG_Y, Integer.toString(p.y));
            eleTran.appendChild(eleNail);
        }

        return eleTran;
    }

    @Override
    public TimedAutomatonDOMElement parse(Node node, Map<String, Location> locationMap,
            TimedAutomatonDOMAlgoFactory domFactory, TimedAutomatonFactory taFactory) {

        // An edge element without children lacks its mandatory source and target, so it is
        // rejected at once.
        if (node == null || !node.hasChildNodes()) {
            return null;
        }
        Edge edge = null;
        Location from = null;
        Location to = null;

        NodeList nodeList = node.getChildNodes();
        int currentNodeIndex = 0;
        Node currentNode = nodeList.item(currentNodeIndex++);

        // Source
        if (currentNode != null && TAG_SOURCE.equals(currentNode.getNodeName()) && currentNode.hasAttributes()) {
            Node sourceNode = currentNode.getAttributes().getNamedItem(TAG_REF);
            if (sourceNode != null) {
                String sourceID = sourceNode.getNodeValue();
                // An id unknown to the map gives null here, which is caught once the target has
                // also been resolved.
                from = locationMap.get(sourceID);

                currentNode = nodeList.item(currentNodeIndex++);
            } else {
                return null;
            }

            // Target
            if (currentNode != null && TAG_TARGET.equals(currentNode.getNodeName()) && currentNode.hasAttributes()) {
                Node targetNode = currentNode.getAttributes().getNamedItem(TAG_REF);
                if (targetNode != null) {
                    String targetID = targetNode.getNodeValue();
                    to = locationMap.get(targetID);

                    currentNode = nodeList.item(currentNodeIndex++);
                } else {
                    return null;
                }

                // Create the edge once both locations are found
                if (from == null || to == null) {
                    return null;
                }
                edge = taFactory.newEdge(from, to);

                // Label
                while (currentNode != null && TAG_LABEL.equals(currentNode.getNodeName())
                        && currentNode.hasAttributes() && currentNode.hasChildNodes()) {
                    // Missing coordinates stay 0, so a label with only x=12 gets position (12,0);
                    // a non-numeric value makes the whole parse return null.
                    Point position = new Point();

                    try {
                        Node attrX = currentNode.getAttributes().getNamedItem(TAG_X);
                        if (attrX != null) {
                            int x = Integer.parseInt(attrX.getNodeValue());
                            position.move(x, position.y);
                        }

                        Node attrY = currentNode.getAttributes().getNamedItem(TAG_Y);
                        if (attrY != null) {
                            int y = Integer.parseInt(attrY.getNodeValue());
                            position.move(position.x, y);
                        }
                    } catch (Exception e) {
                        return null;
                    }

                    String kind = null;
                    // The kind attribute is required; a label without it makes the whole parse
                    // fail.
                    Node kindNode = currentNode.getAttributes().getNamedItem(TAG_KIND);
                    if (kindNode != null) {
                        kind = kindNode.getNodeValue();
                    } else {
                        return null;
                    }

                    String label = null;
                    Node textNode = IOAlgoUtilities.findTextNode(currentNode);
                    if (textNode != null) {
                        label = textNode.getNodeValue();
                    }
                    // A label whose kind is none of the four known values is ignored but still
                    // consumed, so the walk continues with the next child.
                    if (label != null) {
                        if (TAG_SELECT.equals(kind)) {
                            edge.setSelect(label);
                            edge.setSelectPosition(position);
                        } else if (TAG_GUARD.equals(kind)) {
                            edge.setGuard(label);
                            edge.setGuardPosition(position);
                        } else if (TAG_SYNC.equals(kind)) {
                            edge.setSync(label);
                            edge.setSyncPosition(position);
                        } else if (TAG_UPDATE.equals(kind)) {
                            edge.setUpdate(label);
                            edge.setUpdatePosition(position);
                        }
                    }
                    // Advancing after every label, even an ignored one, keeps the index aligned
                    // with the child list.
                    currentNode = nodeList.item(currentNodeIndex++);
                }

                // Nails
                while (currentNode != null && TAG_NAIL.equals(currentNode.getNodeName())
                        && currentNode.hasAttributes()) {
                    Point nail = new Point();

                    try {
                        Node attrX = currentNode.getAttributes().getNamedItem(TAG_X);
                        if (attrX != null) {
                            int x = Integer.parseInt(attrX.getNodeValue());
                            nail.move(x, nail.y);
                        } else {
                            return null;
                        }

                        Node attrY = currentNode.getAttributes().getNamedItem(TAG_Y);
                        if (attrY != null) {
                            int y = Integer.parseInt(attrY.getNodeValue());
                            nail.move(nail.x, y);
                        } else {
                            return null;
                        }
                    } catch (Exception e) {
                        return null;
                    }
                    edge.addNail(nail);

                    currentNode = nodeList.item(currentNodeIndex++);
                }

                // Edge id
                Node attrID = node.getAttributes().getNamedItem(TAG_ID);
                if (attrID != null) {
                    String id = attrID.getNodeValue();
                    edge.setID(id);
                }

                // Edge id position
                Point idPosition = new Point();

                try {
                    Node attrIDX = node.getAttributes().getNamedItem(TAG_X);
                    if (attrIDX != null) {
                        int x = Integer.parseInt(attrIDX.getNodeValue());
                        idPosition.move(x, idPosition.y);
                    }

                    Node attrIDY = node.getAttributes().getNamedItem(TAG_Y);
                    if (attrIDY != null) {
                        int y = Integer.parseInt(attrIDY.getNodeValue());
                        idPosition.move(idPosition.x, y);
                    }
                } catch (Exception e) {
                    return null;
                }
                edge.setIDPosition(idPosition);

                return edge;
            }
        }

        // Reached when the first child is not a source element with attributes, or when the target
        // element is absent or lacks attributes.
        return null;
    }
}
