/*
 * Renders one timed-automaton location as a fixed 32 by 32 JGraph vertex holding its CLocation
 * controller, with a single port child that edges attach to. The vertex text is rebuilt from the
 * initial flag and the location type whenever either changes. As in the edge view, changes are
 * written directly into the cell's attributes until setGraphPanel is called and are sent through
 * the graph's layout cache afterwards.
 */
package fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph;

import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CLocation;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PLocation;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

public class PLocationJGraph extends DefaultGraphCell implements PLocation {

    private static final long serialVersionUID = 7072286556440834665L;

    private static final Color DEFAULT_COLOR = Color.GRAY;

    private JGraph graphPanel;

    private final CLocation ctrl;

    /**
     * Both this and type feed refreshText, so setInit and setType can be called in any order.
     */
    private boolean isInit = false;

    private Location.Type type = Location.Type.NORMAL;

    public PLocationJGraph(final CLocation ctrl) {
        super();

        this.ctrl = ctrl;

        // Set the point attributes
        GraphConstants.setEditable(this.getAttributes(), false);
        GraphConstants.setOpaque(this.getAttributes(), true);
        GraphConstants.setBackground(this.getAttributes(), DEFAULT_COLOR);
        GraphConstants.setSizeable(this.getAttributes(), false);
        GraphConstants.setSize(this.getAttributes(), new Dimension(SIZE, SIZE));
        GraphConstants.setHorizontalTextPosition(this.getAttributes(), SwingConstants.CENTER);
        GraphConstants.setVerticalTextPosition(this.getAttributes(), SwingConstants.CENTER);

        // Add port to this
        final DefaultPort port = new DefaultPort();
        // The port becomes child 0, which PEdgeJGraph uses as the edge's source or target.
        this.add(port);

    }

    @Override
    public CLocation getCtrl() {
        return this.ctrl;
    }

    public void setGraphPanel(final JGraph graphPanel) {
        this.graphPanel = graphPanel;
    }

    @Override
    public Point getPosition() {
        // Reads the bounds attribute directly, so bounds must already be set, e.g. by setPosition;
        // coordinates are truncated to int.
        final Rectangle2D position = GraphConstants.getBounds(this.getAttributes());
        return new Point((int) position.getX(), (int) position.getY());
    }

    @Override
    public void setColor(Color color) {
    	// Null restores the default gray.
    	color = (color == null) ? DEFAULT_COLOR : color;
        if (this.graphPanel != null) {
            final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
            GraphConstants.setBackground(attributes, color);
            this.modifyAttributes(attributes);
        } else {
            GraphConstants.setBackground(this.getAttributes(), color);
        }
    }

    @Override
    public void setInit(final boolean isInit) {
        this.isInit = isInit;
        this.refreshText();

    }

    @Override
    public void setType(final Location.Type type) {
        // Null is ignored and keeps the current type.
        if (type != null) {
            this.type = type;
            this.refreshText();
        }
    }

    private void refreshText() {
        // Text is "I" for an initial location followed by "U" for URGENT or "C" for COMMITED; e.g.
        // initial and urgent gives "IU", while a normal non-initial location gives an empty
        // string.
        String text = "";
        if (this.isInit) {
            text += "I";
        }
        switch (this.type) {
        case URGENT:
            text += "U";
            break;
        case COMMITED:
            text += "C";
            break;
        default:
            break;
        }

        if (this.graphPanel != null) {
            final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
            GraphConstants.setValue(attributes, text);
            this.modifyAttributes(attributes);
        } else {
            GraphConstants.setValue(this.getAttributes(), text);
        }
    }

    @Override
    public void setLabels(final String labels, final Point labelPosition) {
        if (this.graphPanel != null) {
            final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
            // The single string becomes the only extra label.
            GraphConstants.setExtraLabels(attributes, new String[] { labels });
            this.modifyAttributes(attributes);
        } else {
            GraphConstants.setExtraLabels(this.getAttributes(), new String[] { labels });
        }
    }

    @Override
    public void setPosition(final int x, final int y) {

        // Width and height are always SIZE, matching the non-sizeable setting from the
        // constructor.
        final Rectangle2D newBound = new Rectangle2D.Double(x, y, SIZE, SIZE);

        if (this.graphPanel != null) {
            final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
            GraphConstants.setBounds(attributes, newBound);
            this.modifyAttributes(attributes);
        } else {
            GraphConstants.setBounds(this.getAttributes(), newBound);
        }
    }

    /**
     * Wraps the changes in a cell-to-attributes map for the layout cache edit; does nothing while
     * no graph panel is set.
     */
    private void modifyAttributes(final Map<Object, Object> attributes) {
        if (this.graphPanel != null) {
            final Map<Object, Object> modifications = new ListMap<Object, Object>(1);
            modifications.put(this, attributes);
            this.graphPanel.getGraphLayoutCache().edit(modifications);
        }
    }

}
