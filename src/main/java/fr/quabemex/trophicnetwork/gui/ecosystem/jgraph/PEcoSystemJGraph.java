package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CCommon;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.gui.ecosystem.PCommon;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystem;
import fr.quabemex.trophicnetwork.gui.ecosystem.PExternalForce;
import fr.quabemex.trophicnetwork.gui.ecosystem.PPreyPredator;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpecies;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpeciesLibrary;
import fr.quabemex.trophicnetwork.gui.ecosystem.jgraph.plaf.EcoSystemGraphUI;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;

/**
 * Il s'agit de la vue sur un écosystème lorsque l'on utilise jgraph.
 */
public class PEcoSystemJGraph extends JPanel implements PEcoSystem {

    private static final long serialVersionUID = -5054152250840719421L;

    private final static int GRAPHIC_VIEW_INDEX = 0;

    private final static int SYNTHETIC_VIEW_INDEX = 1;

    private final static int AUTOMATON_EDITOR_INDEX = 2;

    /**
     * La référence du contrôleur.
     */
    private final CEcoSystem ctrl;

    private final JGraph graphPanel;

    private final EcoSystemGraphUI graphUI;

    /**
     * Barre des boutons.
     */
    private final EcoSystemToolBar toolBar;

    /**
     * Le panel situé à droite (libellé "propriétés", ...).
     */
    private final JPanel sidePanel;

    /**
     * La palette des propriétés des espèces.
     */
    private final PropertiesPanel propertiesPanel;

    /**
     * Librairie des espèces.
     */
    private JPanel speciesLibrary;

    /**
     * La palette de la partie synthétique.
     */
    private final SyntheticPanel syntheticPanel;

    /**
     * La palette de l'éditeur d'automate de pression-perturbation.
     */
    private final PressureAutomatonEditorPanel automatonEditorPanel;

    /**
     * Le niveau de zoom.
     */
    private double currentZoom = 1;

    /**
     * Les deux points formant la proposition d'une relation proie prédateur.
     */
    private final DefaultEdge proposition;

    /**
     * Le point de depart de la relation.
     */
    private Point2D startPoint;

    /**
     * Le point d'arrivee de la relation.
     */
    private Point2D endPoint;

    /**
     * Constructeur du panel de l'écosystème.
     * @param ctrl
     *            le contrôleur de l'écosystème.
     */
    public PEcoSystemJGraph(final CEcoSystem ctrl) {
        // Builds the toolbar, the graph with its custom UI, a split pane, and three tabs. The
        // graph model and layout cache are created first because the JGraph is built on them.
        super();

        this.ctrl = ctrl;

        this.setLayout(new BorderLayout());

        final GraphModel model = new DefaultGraphModel();
        final GraphLayoutCache view = new GraphLayoutCache(model,
                new DefaultCellViewFactory());

        this.toolBar = new EcoSystemToolBar(this);
        this.add(this.toolBar, BorderLayout.NORTH);

        this.graphPanel = new JGraph(model, view);
        this.graphUI = new EcoSystemGraphUI(this);
        this.graphPanel.setUI(this.graphUI);

        final JScrollPane graphPanelView = new JScrollPane(this.graphPanel);

        this.propertiesPanel = new PropertiesPanel(this);

        this.sidePanel = new JPanel();
        this.sidePanel.setLayout(new BorderLayout());

        final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                graphPanelView, this.sidePanel);
        // The graph keeps about 61.8% of the width at first. A proportional location needs a
        // laid-out pane, so it is set when the pane first gets its size. A resize weight of 1
        // gives all later extra width to the graph, not to the side panel.
        splitPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                splitPane.removeComponentListener(this);
                splitPane.setDividerLocation(0.618);
            }
        });
        splitPane.setResizeWeight(1);
        splitPane.setOneTouchExpandable(true);

        this.syntheticPanel = new SyntheticPanel(ctrl);
        final JScrollPane syntheticPanelView = new JScrollPane(
                this.syntheticPanel);
        // Only the 720 px width matters here. A height of 0 leaves the vertical size to the tab
        // pane.
        syntheticPanelView.setPreferredSize(new Dimension(720, 0));
        syntheticPanelView.getVerticalScrollBar().setUnitIncrement(16);

        this.automatonEditorPanel = new PressureAutomatonEditorPanel(ctrl);
        final JScrollPane automatonPanelView = new JScrollPane(
                this.automatonEditorPanel);
        automatonPanelView.setPreferredSize(new Dimension(720, 0));
        automatonPanelView.getVerticalScrollBar().setUnitIncrement(16);

        final JTabbedPane tabbedPane = new JTabbedPane();
        // The index constants must match the insertion order. The change listener compares the
        // selected index against them.
        tabbedPane.insertTab(Translator.translate("Graphic View"), null,
                splitPane, Translator.translate("Edit network in graphic view"),
                GRAPHIC_VIEW_INDEX);
        tabbedPane.insertTab(Translator.translate("Synthetic View"), null,
                syntheticPanelView,
                Translator.translate("Edit network in synthetic view"),
                SYNTHETIC_VIEW_INDEX);
        tabbedPane.insertTab(Translator.translate("Pressure Editor"), null,
                automatonPanelView,
                Translator.translate(
                        "Edit automata for pressures and disturbances"),
                AUTOMATON_EDITOR_INDEX);
        // The toolbar only acts on the graphic view, so it is disabled on the other tabs. Those
        // tabs are refreshed each time they are selected, so they show changes made in the graph.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                if (tabbedPane.getSelectedIndex() == GRAPHIC_VIEW_INDEX) {
                    // Visualisation graphique
                    PEcoSystemJGraph.this.toolBar.enableAll();
                } else if (tabbedPane.getSelectedIndex() == SYNTHETIC_VIEW_INDEX) {
                    // Visualisation sythétique
                    PEcoSystemJGraph.this.toolBar.disableAll();
                    PEcoSystemJGraph.this.syntheticPanel.refresh();
                } else if (tabbedPane.getSelectedIndex() == AUTOMATON_EDITOR_INDEX) {
                    // Éditeur d'automates
                    PEcoSystemJGraph.this.toolBar.disableAll();
                    PEcoSystemJGraph.this.automatonEditorPanel.refresh();
                }
            }
        });
        this.add(tabbedPane, BorderLayout.CENTER);

        // A single edge is reused as the rubber band for a proposed prey-predator link. It is
        // inserted by startPPProposition and removed by removePPProposition. It is a plain edge
        // with no source or target, drawn with a filled arrow and a 2 px width.
        this.proposition = new DefaultEdge();
        GraphConstants.setBendable(this.proposition.getAttributes(), false);
        GraphConstants.setLineEnd(this.proposition.getAttributes(),
                GraphConstants.ARROW_CLASSIC);
        GraphConstants.setEndFill(this.proposition.getAttributes(), true);
        GraphConstants.setLineWidth(this.proposition.getAttributes(), 2);

        // Ajoute la possibilité d'instancier un model par drag and drop.
        new DropTarget(this.graphPanel, new DropTargetAdapter() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void drop(final DropTargetDropEvent event) {
                // Only drops from inside this application that carry a String are handled. The
                // String is taken as a model name and instantiated at the drop point, divided by
                // the zoom as a click in Add mode is. Any other drop is ignored, and so is any
                // failure while instantiating.
                final Transferable ts = event.getTransferable();
                if ((event.isLocalTransfer()) && (ts != null)) {
                    final DataFlavor df = new DataFlavor(String.class, null);
                    if (ts.isDataFlavorSupported(df)) {
                        try {
                            event.acceptDrop(DnDConstants.ACTION_COPY);
                            final String name = (String) ts.getTransferData(df);
                            ctrl.instantiateModel(name,
                                    (int) (event.getLocation().x / currentZoom),
                                    (int) (event.getLocation().y / currentZoom));
                            event.getDropTargetContext().dropComplete(true);
                            // NOSONAR : on ne veut pas faire grand chose si mauvais pattern ou plantage
                        } catch (final Exception e) {
                        }
                    }
                }
            }
        });

    }

    public void addExternalForce(final PExternalForce ef) {
        // Inserting the cell first and then giving it the panel lets its later attribute changes
        // go through the layout cache and redraw.
        this.graphPanel.getGraphLayoutCache().insert(ef);
        ((PExternalForceJGraph) ef).setGraphPanel(this.graphPanel);
    }

    public void addPreyPredator(final PPreyPredator pp) {
        this.graphPanel.getGraphLayoutCache().insert(pp);
        ((PPreyPredatorJGraph) pp).setGraphPanel(this.graphPanel);
    }

    public void addSpecies(final PSpecies species) {
        this.graphPanel.getGraphLayoutCache().insert(species);
        ((PSpeciesJGraph) species).setGraphPanel(this.graphPanel);
    }

    public void startPPProposition(final PSpecies species) {
        // The proposition starts as a zero-length edge at the centre of the species bounds. The
        // start point stays fixed while the end point follows the mouse.
        final Rectangle2D bound = GraphConstants.getBounds(((DefaultGraphCell) species).getAttributes());
        this.startPoint = new Point2D.Double(bound.getCenterX(),
                bound.getCenterY());
        this.endPoint = new Point2D.Double(bound.getCenterX(),
                bound.getCenterY());
        final List<Point2D> pointList = new ArrayList<Point2D>(2);
        pointList.add(this.startPoint);
        pointList.add(this.endPoint);
        GraphConstants.setPoints(this.proposition.getAttributes(), pointList);
        this.graphPanel.getGraphLayoutCache().insert(this.proposition);
    }

    /**
     * x and y are used as the absolute end point, not as an offset. Only
     * the points attribute of the proposition is replaced, through the layout cache, so the view
     * repaints.
     */
    public void movePPProposition(final int x, final int y) {
        final Map<Object, Object> attributes = new ListMap<Object, Object>(1);
        final Map<Object, Map<Object, Object>> modifications = new ListMap<Object, Map<Object, Object>>(1);
        this.endPoint = new Point2D.Double(x, y);
        final List<Point2D> pointList = new ArrayList<Point2D>(2);
        pointList.add(this.startPoint);
        pointList.add(this.endPoint);
        GraphConstants.setPoints(attributes, pointList);
        modifications.put(this.proposition, attributes);
        this.graphPanel.getGraphLayoutCache().edit(modifications);
    }

    public void removePPProposition() {
        // The proposition edge object stays in place, so a later startPPProposition can insert it
        // again.
        final Object[] objects = { this.proposition };
        this.graphPanel.getGraphLayoutCache().remove(objects);
        this.graphPanel.repaint();
    }

    public void removeExternalForce(final PExternalForce ef) {
        final Object[] object = { ef };
        this.graphPanel.getGraphLayoutCache().remove(object);
    }

    public void removePreyPredator(final PPreyPredator pp) {
        // Afterwards, tag and background changes on this edge no longer reach the graph.
        final Object[] object = { pp };
        this.graphPanel.getGraphLayoutCache().remove(object);
        ((PPreyPredatorJGraph) pp).setGraphPanel(null);
    }

    public void removeSpecies(final PSpecies species) {
        final Object[] object = { species };
        this.graphPanel.getGraphLayoutCache().remove(object);
    }

    public void displayProperties(final CCommon element) {
        this.propertiesPanel.setProperties(element);
    }

    public CCommon getCtrl() {
        return this.ctrl;
    }

    /**
     * Applies the controller's current mode to the side panel, which is emptied and then given the
     * properties panel or the species library. Other modes leave the side panel empty.
     */
    public void setMouseMode(final CEcoSystem.MouseMode mouseMode) {
        this.graphUI.setMouseMode(mouseMode);
        this.toolBar.setMouseMode(mouseMode);
        this.sidePanel.removeAll();
        switch (this.ctrl.getMouseMode()) {
        case MOVE_MODE:
            this.sidePanel.add(this.propertiesPanel, BorderLayout.CENTER);
            break;
        case ADD_SPECIES:
            this.sidePanel.add(this.speciesLibrary, BorderLayout.CENTER);
            break;
        default:
            break;
        }
        this.repaint();
    }

    /**
     * The mode goes through the controller first, and the UI and toolbar then read back the
     * resulting mode. The side panel is emptied before exactly one panel is added for the new
     * mode.
     */
    public void toggleMouseMode(final CEcoSystem.MouseMode mouseMode) {
        this.ctrl.setMouseMode(mouseMode);
        this.graphUI.setMouseMode(this.ctrl.getMouseMode());
        this.toolBar.setMouseMode(this.ctrl.getMouseMode());
        this.sidePanel.removeAll();
        switch (this.ctrl.getMouseMode()) {
        case MOVE_MODE:
            this.sidePanel.add(this.propertiesPanel, BorderLayout.CENTER);
            break;
        case ADD_SPECIES:
            this.sidePanel.add(this.speciesLibrary, BorderLayout.CENTER);
            break;
        default:
            break;
        }
        this.repaint();
    }

    public void mousePressed(PCommon element, final int x, final int y) {
        // A press on empty space arrives with a null element. It is then reported as an event on
        // the ecosystem itself. The same rule holds for release and drag.
        if (element == null) {
            element = this;
        }
        this.ctrl.mousePressEvent(element.getCtrl(), x, y);
    }

    public void mouseReleased(PCommon element, final int x, final int y) {
        if (element == null) {
            element = this;
        }
        this.ctrl.mouseReleaseEvent(element.getCtrl(), x, y);
    }

    public void mouseDragged(PCommon element, final int x, final int y) {
        if (element == null) {
            element = this;
        }
        this.ctrl.mouseDragEvent(element.getCtrl(), x, y);
    }

    public void keyboardDelEvent(
            final PCommon element) {
        // A delete key press with nothing selected does nothing.
        if (element != null) {
            this.ctrl.keyboardDelEvent(element.getCtrl());
        }
    }

    public void setElementProperty(final CCommon element, final String name,
            final Object value) {
        this.ctrl.setElementProperty(element, name, value);
    }

    public void setGraphBackground(final Color background) {
        // Any background, including null, is passed on as is.
        if (this.graphPanel != null) {
            this.graphPanel.setBackground(background);
        }
    }

    public BufferedImage exportImage() {
        // The selection is cleared so that selection handles do not appear in the image. The image
        // keeps the graph background and a 12 px inset around the cells.
        this.graphPanel.clearSelection();
        return this.graphPanel.getImage(this.graphPanel.getBackground(), 12);
    }

    public double getZoom() {
        return this.currentZoom;
    }

    /**
     * Resets the scale to 100%.
     */
    public void zoom() {
        this.currentZoom = 1.;
        this.graphPanel.setScale(this.currentZoom);
    }

    public void zoomIn() {
        // Steps of 0.1 while below 2, rounded to tenths, so starting from 1 ten steps reach 2.
        if (this.currentZoom < MAX_ZOOM) {
            this.currentZoom = Math.round((this.currentZoom + ZOOM_STEP) * 10) / 10.;
            this.graphPanel.setScale(this.currentZoom);
        }
    }

    public void zoomOut() {
        // Steps of 0.1 while above 0.5, rounded to tenths, so starting from 1 five steps reach 0.5.
        if (this.currentZoom > MIN_ZOOM) {
            this.currentZoom = Math.round((this.currentZoom - ZOOM_STEP) * 10) / 10.;
            this.graphPanel.setScale(this.currentZoom);
        }
    }

    public void setSpeciesLibraryPanel(final PSpeciesLibrary lib) {
        // A library that is not a JPanel is ignored, and the previous panel is kept.
        try {
            this.speciesLibrary = (JPanel) lib;
        } catch (final ClassCastException e) {
        }
    }
}
