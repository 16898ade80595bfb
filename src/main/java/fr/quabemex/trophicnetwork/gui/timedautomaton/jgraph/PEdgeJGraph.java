/*
 * Renders one timed-automaton edge as a JGraph arrow between two location cells and holds its
 * CEdge controller. Before setGraphPanel is called, nails and labels are written straight into the
 * cell's own attribute map; afterwards every change is sent as an edit through the graph's layout
 * cache. Nails live in JGraph's points attribute, whose first and last entries are the ends of the
 * edge, so addNail inserts each new point just before the last entry.
 */
package fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph;

import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CEdge;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PEdge;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PLocation;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

public class PEdgeJGraph extends DefaultEdge implements PEdge {

    private static final long serialVersionUID = -6512592182577395348L;

    private final CEdge ctrl;

    /**
     * Null until setGraphPanel; decides whether changes are applied directly to the attributes or
     * through the layout cache.
     */
    private JGraph graphPanel;

    /**
     * from and to must be DefaultGraphCell instances whose first child is the port the edge
     * attaches to, as PLocationJGraph provides; otherwise the cast or getChildAt fails.
     */
    public PEdgeJGraph(final CEdge ctrl, final PLocation from, final PLocation to) {
        super();
        this.ctrl = ctrl;

        // Connect the nodes by default
        this.setSource(((DefaultGraphCell) from).getChildAt(0));
        this.setTarget(((DefaultGraphCell) to).getChildAt(0));

        // Set the edge attributes
        GraphConstants.setLineWidth(this.getAttributes(), 2);
        GraphConstants.setEditable(this.getAttributes(), false);
        GraphConstants.setBendable(this.getAttributes(), true);
        GraphConstants.setLineStyle(this.getAttributes(), GraphConstants.STYLE_ORTHOGONAL);
        GraphConstants.setRouting(this.getAttributes(), GraphConstants.ROUTING_DEFAULT);
        GraphConstants.setDisconnectable(this.getAttributes(), false);
        GraphConstants.setLineEnd(this.getAttributes(), GraphConstants.ARROW_CLASSIC);
        GraphConstants.setEndFill(this.getAttributes(), true);

        // One position for each of up to four extra labels: x 500 is the middle of the edge on
        // JGraph's per-mille scale, and the y offsets stack the labels 12 units apart.
        final Point2D[] position = new Point2D[] {
                new Point2D.Double(500, -20),
                new Point2D.Double(500, -32),
                new Point2D.Double(500, -44),
                new Point2D.Double(500, -56) };
        GraphConstants.setExtraLabelPositions(this.getAttributes(), position);
    }

    public void setGraphPanel(final JGraph graphPanel) {
        this.graphPanel = graphPanel;
    }

    @Override
    public CEdge getCtrl() {
        return this.ctrl;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addNail(final Point p) {
        if (p != null) {
            final List points = GraphConstants.getPoints(this.getAttributes());
            final List<Point2D> newPoints = new ArrayList<Point2D>();
            if (points != null) {
                // Copies every point except the last, then appends p and the old last point, e.g.
                // [A, N1, B] becomes [A, N1, p, B]; copied points are truncated to integer
                // coordinates.
                for (int index = 0; index < points.size() - 1; ++index) {
                    final Point2D point = (Point2D) points.get(index);
                    newPoints.add(new Point((int) point.getX(), (int) point.getY()));
                }
            } else {
                // With no points yet, placeholder points at the origin stand in for both ends,
                // giving [origin, p, origin].
                newPoints.add(new Point());
            }
            newPoints.add(p);
            if (points != null) {
                newPoints.add((Point2D) points.get(points.size() - 1));
            } else {
                newPoints.add(new Point());
            }
            // Once attached, the new list goes through modifyAttributes so the graph view picks it
            // up; before that it is stored on the cell.
            if (this.graphPanel != null) {
                final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
                GraphConstants.setPoints(attributes, newPoints);
                this.modifyAttributes(attributes);
            } else {
                GraphConstants.setPoints(this.getAttributes(), newPoints);
            }
        }
    }

    @Override
    public void removeNail(final Point p) {
    }

    @Override
    public void clearNails() {
        if (this.graphPanel != null) {
            final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
            // Removes the points attribute entirely rather than setting an empty list.
            final String[] toRemove = new String[] { GraphConstants.POINTS };
            GraphConstants.setRemoveAttributes(attributes, toRemove);
            this.modifyAttributes(attributes);
        } else {
            GraphConstants.setPoints(this.getAttributes(), null);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Point2D> getNails() {
        // Returns null when no points attribute exists; otherwise a new list of the same entries,
        // end points included.
        final List nails = GraphConstants.getPoints(this.getAttributes());
        List<Point2D> points = null;
        if (nails != null) {
            points = new ArrayList<Point2D>(nails.size());
            for (final Object o : nails) {
                points.add((Point2D) o);
            }
            return points;
        }
        return points;
    }

    @Override
    public void setLabels(final String[] labels) {
        if (this.graphPanel != null) {
            final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
            // A null array removes the extra labels when attached, and is stored as is when
            // detached.
            if (labels != null) {
                GraphConstants.setExtraLabels(attributes, labels);
            } else {
                final String[] toRemove = new String[] { GraphConstants.EXTRALABELS };
                GraphConstants.setRemoveAttributes(attributes, toRemove);
            }
            this.modifyAttributes(attributes);
        } else {
            GraphConstants.setExtraLabels(this.getAttributes(), labels);
        }
    }

    /**
     * JGraph's edit takes a map from each cell to its changed attributes, so the attributes are
     * nested under this edge; without a graph panel it does nothing.
     */
    private void modifyAttributes(final Map<Object, Object> attributes) {
        if (this.graphPanel != null) {
            final Map<Object, Object> modifications = new ListMap<Object, Object>(1);
            modifications.put(this, attributes);
            this.graphPanel.getGraphLayoutCache().edit(modifications);
        }
    }
}
