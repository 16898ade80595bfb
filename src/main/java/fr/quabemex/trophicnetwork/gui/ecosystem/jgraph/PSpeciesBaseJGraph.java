/*
 * Holds the look and behaviour shared by species and external-force vertices. Each cell carries
 * its controller, a fixed style and one port, which is the anchor that PPreyPredatorJGraph edges
 * attach to. Position is stored as bounds of zero size, and the cell auto-sizes to its icon and
 * text. Icon changes go straight into the attributes until a graph panel is set, and through that
 * panel's layout cache afterwards. Tag and background changes need the panel and are dropped
 * without it. PEcoSystemJGraph inserts the cell first and then sets the panel.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CCommon;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpeciesBase;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

/**
 * Il s'agit de la vue d'une espèce ou d'un facteur extérieur.
 * Réunie leurs attributs communs.
 */
public class PSpeciesBaseJGraph extends DefaultGraphCell implements
        PSpeciesBase {

    /**
     * UID.
     */
    private static final long serialVersionUID = -8283560397155426074L;

    /**
     * Partie graphique principale.
     */
    private JGraph graphPanel;

    /**
     * Contrôleur de l'espèce.
     */
    private final CCommon ctrl;

    public PSpeciesBaseJGraph(final CCommon ctrl) {
        this.ctrl = ctrl;
        // The cell cannot be edited or resized. Its content is centred, with the text below the
        // icon, and its size comes from auto-size.
        GraphConstants.setEditable(this.getAttributes(), false);
        GraphConstants.setOpaque(this.getAttributes(), true);
        GraphConstants.setSizeable(this.getAttributes(), false);
        GraphConstants.setAutoSize(this.getAttributes(), true);
        GraphConstants.setHorizontalAlignment(this.getAttributes(),
                SwingConstants.CENTER);
        GraphConstants.setVerticalAlignment(this.getAttributes(),
                SwingConstants.CENTER);
        GraphConstants.setHorizontalTextPosition(this.getAttributes(),
                SwingConstants.CENTER);
        GraphConstants.setVerticalTextPosition(this.getAttributes(),
                SwingConstants.BOTTOM);
        GraphConstants.setBorder(this.getAttributes(),
                BorderFactory.createRaisedBevelBorder());
        // This port is the cell's only child, and PPreyPredatorJGraph reaches it through
        // getChildAt(0), so adding another child ahead of it would connect edges to the wrong
        // object.
        final DefaultPort port = new DefaultPort();
        this.add(port);
    }

    public CCommon getCtrl() {
        return this.ctrl;
    }

    public void setGraphPanel(final JGraph graphPanel) {
        this.graphPanel = graphPanel;
    }

    /**
     * Width and height are left at 0 because auto-size lets the view work out the size. The bounds
     * are written to the cell's own attributes, not through the layout cache.
     */
    public void setPosition(final int x, final int y) {
        GraphConstants.setBounds(this.getAttributes(), new Rectangle2D.Double(
                x, y, 0, 0));
    }

    public Point getPosition() {
        // Coordinates are truncated to int, so an x of 12.7 gives 12. The bounds must already be
        // set, as setPosition does.
        final Rectangle2D bound = GraphConstants.getBounds(this.getAttributes());
        return new Point((int) bound.getX(), (int) bound.getY());
    }

    public void changeIcon(final URL icon) {
        this.changeIcon(new ImageIcon(icon));
    }

    public void changeIcon(final String icon) {
        try {
            // ISO-8859-1 maps each char from 0 to 255 to a single byte, so a string that holds
            // image data one byte per char turns back into those bytes for ImageIO. Any exception
            // while decoding leaves the icon unchanged.
            this.changeIcon(new ImageIcon(ImageIO
                    .read(new ByteArrayInputStream(icon.getBytes("ISO-8859-1")))));
        } catch (final Exception e) { // NOSONAR : on ne veut pas faire grand chose si mauvaise icone
        }
    }

    private void changeIcon(final Icon icon) {
        // Before a panel is set, the icon goes into the cell's own attributes and so is part of
        // the cell when it is inserted. After that, an edit through the layout cache makes the
        // view repaint.
        if (this.graphPanel == null) {
            GraphConstants.setIcon(this.getAttributes(), icon);
        } else {
            final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
            final Map<Object, Map<Object, Object>> modifications = new ListMap<Object, Map<Object, Object>>(1);
            GraphConstants.setIcon(attributes, icon);
            modifications.put(this, attributes);
            this.graphPanel.getGraphLayoutCache().edit(modifications);
        }
    }

    public void changeTag(final String tag) {
        // Unlike an icon, a tag is ignored while no panel is set. A null tag removes the VALUE
        // attribute, so no label text is drawn.
        if (this.graphPanel != null) {
            final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
            if (tag != null) {
                GraphConstants.setValue(attributes, tag);
            } else {
                final String[] toRemove = { GraphConstants.VALUE };
                GraphConstants.setRemoveAttributes(attributes, toRemove);
            }
            this.modifyAttributes(attributes);
        }
    }

    public void setGraphBackground(final Color background) {
        final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
        if (background != null) {
            // A null background is ignored. The foreground is the RGB complement with the same
            // alpha: white (255,255,255) gives black, and (200,100,0) gives (55,155,255).
            final Color foreground = new Color(255 - background.getRed(),
                    255 - background.getGreen(), 255 - background.getBlue(),
                    background.getAlpha());
            GraphConstants.setBackground(attributes, background);
            GraphConstants.setForeground(attributes, foreground);
            this.modifyAttributes(attributes);
        }
    }

    /**
     * Changes go through the layout cache so that jgraph updates the view. With no panel set they
     * are silently dropped.
     */
    private void modifyAttributes(final Map<Object, Object> attributes) {
        if (this.graphPanel != null) {
            final Map<Object, Map<Object, Object>> modifications = new ListMap<Object, Map<Object, Object>>(1);
            modifications.put(this, attributes);
            this.graphPanel.getGraphLayoutCache().edit(modifications);
        }
    }
}
