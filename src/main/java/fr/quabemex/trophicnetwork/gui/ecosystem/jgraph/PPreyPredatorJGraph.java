/*
 * Draws one prey–predator relation as a jgraph edge from the prey cell's port to the predator
 * cell's port, with a colour and dash chosen from the predator's type. The constructor writes the
 * style straight into the edge's own attributes, before the edge is in a graph. Later tag and
 * background changes go through the layout cache of the panel given by setGraphPanel.
 * PEcoSystemJGraph sets that panel after inserting the edge and clears it on removal, and while it
 * is null those changes are dropped.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CCommon;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CPreyPredator;
import fr.quabemex.trophicnetwork.gui.ecosystem.PPreyPredator;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpecies;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpeciesBase;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Map;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

/**
 * Il s'agit de la vue sur une relation prédation proie.
 */
public class PPreyPredatorJGraph extends DefaultEdge implements
        PPreyPredator {

    /**
     * UID.
     */
    private static final long serialVersionUID = -8022361130443272294L;

    private static final Color DARK_GREEN = new Color(0, 127, 0, 255);

    private static final Color DARK_BLUE = new Color(0, 0, 127, 255);

    private static final Color DARK_YELLOW = new Color(127, 127, 0, 255);

    /**
     * Contrôleur de l'espèce.
     */
    private final CPreyPredator ctrl;

    /**
     * Partie graphique principale.
     */
    private JGraph graphPanel;

    public PPreyPredatorJGraph(final CPreyPredator ctrl,
            final PSpecies prey, final PSpeciesBase predator) {
        this.ctrl = ctrl;
        // Both ends must be DefaultGraphCell instances with a port at child 0; PSpeciesBaseJGraph
        // adds exactly one DefaultPort in its constructor, which is what these calls reach.
        this.setSource(((DefaultGraphCell) prey).getChildAt(0));
        this.setTarget(((DefaultGraphCell) predator).getChildAt(0));
        GraphConstants.setLineWidth(this.getAttributes(), 2);
        // The first matching type wins, so a predator that is a PSpecies is always dark green
        // whatever else it is; a type not listed here gets a black line.
        if (predator instanceof PSpecies) {
            GraphConstants.setLineColor(this.getAttributes(), DARK_GREEN);
        } else if (predator instanceof PPressureJGraph) {
            GraphConstants.setLineColor(this.getAttributes(), DARK_BLUE);
        } else if (predator instanceof PDisturbanceJGraph) {
            GraphConstants.setLineColor(this.getAttributes(), Color.RED);
            // A dash array alternates drawn and blank lengths: 5 on and 2 off here, and 3 on and 3
            // off in the PStockJGraph case.
            GraphConstants.setDashPattern(this.getAttributes(),
                    new float[] { 5, 2 });
        } else if (predator instanceof PStockJGraph) {
            GraphConstants.setLineColor(this.getAttributes(), DARK_YELLOW);
            GraphConstants.setDashPattern(this.getAttributes(),
                    new float[] { 3, 3 });
        } else {
            GraphConstants.setLineColor(this.getAttributes(), Color.BLACK);
        }
        GraphConstants.setEditable(this.getAttributes(), false);
        GraphConstants.setBendable(this.getAttributes(), false);
        GraphConstants.setDisconnectable(this.getAttributes(), false);
        GraphConstants.setLineEnd(this.getAttributes(),
                GraphConstants.ARROW_CLASSIC);
        GraphConstants.setEndFill(this.getAttributes(), true);

        // In jgraph an edge label's x is measured in per mille of the edge length, so 500 puts the
        // tag halfway along the edge; y moves it 20 pixels off the line.
        final Point2D[] position = new Point2D[] { new Point2D.Double(500, -20) };
        GraphConstants.setExtraLabelPositions(this.getAttributes(), position);
    }

    public void setGraphPanel(final JGraph graphPanel) {
        this.graphPanel = graphPanel;
    }

    public CCommon getCtrl() {
        return this.ctrl;
    }

    /**
     * A null tag removes the extra-labels attribute rather than setting an empty one, so the label
     * disappears. Otherwise the tag becomes the only extra label, drawn at the position set in the
     * constructor.
     */
    public void changeTag(final String tag) {
        final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
        if (tag != null) {
            final String[] labels = { tag };
            GraphConstants.setExtraLabels(attributes, labels);
        } else {
            final String[] toRemove = { GraphConstants.EXTRALABELS };
            GraphConstants.setRemoveAttributes(attributes, toRemove);
        }
        this.modifyAttributes(attributes);
    }

    /**
     * A null background is ignored. Only the background is set here, whereas species cells also
     * invert their foreground.
     */
    public void setGraphBackground(final Color background) {
        final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
        if (background != null) {
            GraphConstants.setBackground(attributes, background);
            this.modifyAttributes(attributes);
        }
    }

    /**
     * Editing through the layout cache, rather than the attribute map, makes jgraph update the
     * view. With no panel attached the change is dropped, not kept for later.
     */
    private void modifyAttributes(final Map<Object, Object> attributes) {
        if (this.graphPanel != null) {
            final Map<Object, Map<Object, Object>> modifications = new ListMap<Object, Map<Object, Object>>(1);
            modifications.put(this, attributes);
            this.graphPanel.getGraphLayoutCache().edit(modifications);
        }
    }
}
