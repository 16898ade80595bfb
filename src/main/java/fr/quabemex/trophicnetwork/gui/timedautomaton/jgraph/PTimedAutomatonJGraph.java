/*
 * Swing view of a timed automaton editor built on JGraph, with a mode toolbar on top, the graph
 * canvas in a scroll pane split against a properties panel, and a declaration text area at the
 * bottom. The add, remove, declaration and edge proposition methods change what the graph and text
 * area show. Mouse, keyboard and property events are passed on to the controller, with each view
 * element replaced by its controller object. One reusable edge, the proposition, draws the arrow
 * while an edge is being dragged: it is inserted from a location's centre, its end point is edited
 * on each move, and then it is removed.
 */
package fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph;

import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CCommon;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton.MouseMode;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PCommon;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PEdge;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PLocation;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomaton;
import fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph.plaf.TimedAutomatonGraphUI;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;

public class PTimedAutomatonJGraph extends JPanel implements PTimedAutomaton {

	private static final long serialVersionUID = -7109396570469767165L;
	private final CTimedAutomaton ctrl;
	private final JGraph graphPanel;
	private final TimedAutomatonGraphUI graphUI;
	private final TimedAutomatonToolBar toolBar;
	private final JTextArea declarationArea;
	private final PropertiesPanel propertiesPanel;

	/**
	 * Created once and styled in the constructor as a fixed straight edge with a filled classic
	 * arrow of width 2, then inserted, edited and removed for every proposition.
	 */
	private final DefaultEdge proposition;
	/**
	 * Kept between calls so moveEdgeProposition can rebuild the two-point list with the same fixed
	 * start.
	 */
	private Point2D startPoint;
	private Point2D endPoint;

	public PTimedAutomatonJGraph(CTimedAutomaton ctrl) {
		this.ctrl = ctrl;

		GraphModel model = new DefaultGraphModel();
		GraphLayoutCache view = new GraphLayoutCache(model,
				new DefaultCellViewFactory());

		setLayout(new BorderLayout());
		this.toolBar = new TimedAutomatonToolBar(this);
		this.add(this.toolBar, BorderLayout.NORTH);
		this.graphPanel = new JGraph(model, view);
		// The custom UI gets this panel so it can report mouse and key events back through
		// mousePressed, mouseReleased, mouseDragged and keyboardDelEvent.
		this.graphUI = new TimedAutomatonGraphUI(this);
		this.graphPanel.setUI(this.graphUI);

		JScrollPane graphPanelView = new JScrollPane(graphPanel);
		graphPanelView.getVerticalScrollBar().setUnitIncrement(10);

		this.propertiesPanel = new PropertiesPanel(this);
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				graphPanelView, propertiesPanel);
		splitPane.setDividerLocation(0.8);
		// A resize weight of 1 gives all extra width to the graph side, so the properties panel
		// keeps its size when the window grows.
		splitPane.setResizeWeight(1);
		splitPane.setOneTouchExpandable(true);
		this.add(splitPane, BorderLayout.CENTER);

		this.declarationArea = new JTextArea(ctrl.getDeclaration());
		// Each insert, removal or attribute change sends the whole text to the controller, so its
		// declaration follows every keystroke; setDeclaration's setText also fires these events.
		this.declarationArea.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void removeUpdate(DocumentEvent e) {
						ctrl.updateDeclaration(declarationArea.getText());
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						ctrl.updateDeclaration(declarationArea.getText());
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						ctrl.updateDeclaration(declarationArea.getText());
					}
				});
		JScrollPane declarationView = new JScrollPane(this.declarationArea);
		declarationView.setBorder(BorderFactory
				.createTitledBorder("Declaration"));
		// Only the height of 64 matters here, since BorderLayout stretches the south component
		// across the full width.
		declarationView.setPreferredSize(new Dimension(0, 64));
		declarationView
				.setMinimumSize(this.declarationArea.getPreferredSize());
		this.add(declarationView, BorderLayout.SOUTH);

		this.proposition = new DefaultEdge();
		GraphConstants.setBendable(this.proposition.getAttributes(), false);
		GraphConstants.setLineEnd(this.proposition.getAttributes(),
				GraphConstants.ARROW_CLASSIC);
		GraphConstants.setEndFill(this.proposition.getAttributes(), true);
		GraphConstants.setLineWidth(this.proposition.getAttributes(), 2);
	}

	@Override
	public CTimedAutomaton getCtrl() {
		return this.ctrl;
	}

	@Override
	public void addEdge(PEdge edge) {
		// The edge must be a PEdgeJGraph or the cast throws, and it is inserted into the cache
		// before it is given the graph panel.
		this.graphPanel.getGraphLayoutCache().insert(edge);
		((PEdgeJGraph) edge).setGraphPanel(graphPanel);
	}

	@Override
	public void addLocation(PLocation location) {
		this.graphPanel.getGraphLayoutCache().insert(location);
		((PLocationJGraph) location).setGraphPanel(graphPanel);
	}

	@Override
	public void removeEdge(PEdge edge) {
		// The layout cache removes an array of cells, so the single edge is wrapped.
		Object[] object = { edge };
		this.graphPanel.getGraphLayoutCache().remove(object);
	}

	@Override
	public void removeLocation(PLocation location) {
		Object[] object = { location };
		this.graphPanel.getGraphLayoutCache().remove(object);
	}

	@Override
	public void setDeclaration(String declaration) {
		declarationArea.setText(declaration);
	}

	@Override
	public void startEdgeProposition(PLocation location) {
		// The location must be a DefaultGraphCell whose attributes carry bounds, because its
		// centre becomes the anchor of the proposed edge.
		Rectangle2D bound = GraphConstants
				.getBounds(((DefaultGraphCell) location).getAttributes());
		this.startPoint = new Point2D.Double(bound.getCenterX(),
				bound.getCenterY());
		// End equals start, so the edge has zero length until the first moveEdgeProposition.
		this.endPoint = new Point2D.Double(bound.getCenterX(),
				bound.getCenterY());
		List<Point2D> pointList = new ArrayList<>(2);
		pointList.add(this.startPoint);
		pointList.add(this.endPoint);
		GraphConstants.setPoints(this.proposition.getAttributes(), pointList);
		this.graphPanel.getGraphLayoutCache().insert(this.proposition);
	}

	@Override
	public void moveEdgeProposition(int x, int y) {
		// The edit takes a nested map from cell to changed attributes; only the points are
		// changed, so the proposition's style stays as it is.
		Map<Object, Object> attributes = new ListMap<>(1);
		Map<Object, Object> modifications = new ListMap<>(1);
		// Only the end follows the pointer: with start (50, 40) and a move to (120, 90) the points
		// become [(50, 40), (120, 90)].
		this.endPoint = new Point2D.Double(x, y);
		List<Point2D> pointList = new ArrayList<>(2);
		pointList.add(this.startPoint);
		pointList.add(this.endPoint);
		GraphConstants.setPoints(attributes, pointList);
		modifications.put(this.proposition, attributes);
		this.graphPanel.getGraphLayoutCache().edit(modifications);
	}

	@Override
	public void removeEdgeProposition() {
		Object[] objects = { this.proposition };
		this.graphPanel.getGraphLayoutCache().remove(objects);
		// The explicit repaint clears the arrow that was last drawn.
		this.graphPanel.repaint();
	}

	@Override
	public void setMouseMode(MouseMode mouseMode) {
		this.graphUI.setMouseMode(mouseMode);
		this.toolBar.setMouseMode(mouseMode);
	}

	@Override
	public void toggleMouseMode(MouseMode mouseMode) {
		// The mode is read back from the controller instead of using the argument, so the UI and
		// toolbar show whatever mode the controller settled on.
		this.ctrl.setMouseMode(mouseMode);
		this.graphUI.setMouseMode(this.ctrl.getMouseMode());
		this.toolBar.setMouseMode(this.ctrl.getMouseMode());
	}

	public void mousePressed(PCommon element, final int x, final int y) {
		// A null element, a press on empty canvas, is passed on as a null controller element.
		this.ctrl.mousePressEvent(element == null ? null : element.getCtrl(), x, y);
	}

	public void mouseReleased(PCommon element, final int x, final int y) {
		this.ctrl.mouseReleaseEvent(element == null ? null : element.getCtrl(), x, y);
	}

	public void mouseDragged(PCommon element, final int x, final int y) {
		this.ctrl.mouseDragEvent(element == null ? null : element.getCtrl(), x, y);
	}

	public void keyboardDelEvent(PCommon element) {
		this.ctrl.keyboardDelEvent(element == null ? null : element.getCtrl());
	}

	public void setElementProperty(final CCommon element,
			final String name, final Object value) {
		this.ctrl.setElementProperty(element, name, value);
	}

	@Override
	public void displayProperties(CCommon element) {
		this.propertiesPanel.setProperties(element);
	}

}
