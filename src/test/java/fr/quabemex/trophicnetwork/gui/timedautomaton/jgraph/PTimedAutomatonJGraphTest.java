/*
 * Drives the timed automaton editor by dispatching synthetic mouse and key events to its JGraph
 * from the test thread, then checks the automaton's locations and edges. Each test builds a fresh
 * automaton through the core controller factory with a JGraph presentation factory, shows its view
 * in a frame, and disposes the frame afterwards. The centre helper finds a location's place on
 * screen through the graph's layout cache.
 */
package fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CLocation;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton.MouseMode;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomatonFactory;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl.CTimedAutomatonFactoryCore;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;

import org.jgraph.JGraph;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The custom automaton editor, driven through the mouse and key listeners of its graph.
 */
public class PTimedAutomatonJGraphTest {

	static {
		// MouseEvent is initialised before a window shows: its initialisation takes the toolkit
		// lock, which the X event thread may hold while it waits for that same initialisation.
		MouseEvent.getMouseModifiersText(0);
	}

	private CTimedAutomatonFactory factory;
	private CTimedAutomaton automaton;
	private JGraph graph;
	private JFrame frame;

	@Before
	public void openEditor() {
		// As CustomAutomatonEditorSwing creates the custom automaton of a force.
		this.factory = new CTimedAutomatonFactoryCore(new PTimedAutomatonFactoryJGraph());
		this.automaton = (CTimedAutomaton) this.factory.newTimedAutomaton("ef0");
		final PTimedAutomatonJGraph view = (PTimedAutomatonJGraph) this.automaton.getPresentation();
		// The first JGraph found depth first; every event of the tests is dispatched to it.
		this.graph = findGraph(view);
		this.frame = new JFrame();
		this.frame.add(view);
		this.frame.setSize(800, 500);
		// Shown at a fixed size so the graph is laid out before pixel coordinates are used.
		this.frame.setVisible(true);
	}

	@After
	public void closeEditor() {
		this.frame.dispose();
	}

	@Test
	public void clicksAddLocationsAndDragAddsAnEdge() {
		toggle(MouseMode.ADD_LOCATION);
		// In add-location mode a press alone adds a location. The two new locations are looked up
		// below as id0 and id1, in order of creation.
		mouse(MouseEvent.MOUSE_PRESSED, 60, 60);
		mouse(MouseEvent.MOUSE_PRESSED, 260, 60);
		assertEquals(2, this.automaton.getLocations().size());
		final Location from = this.automaton.getLocationById("id0");
		final Location to = this.automaton.getLocationById("id1");
		// The second location is placed exactly at its press point, 260,60.
		assertEquals(260, to.getX());
		assertEquals(60, to.getY());
		// a press on a location adds none
		mouse(MouseEvent.MOUSE_PRESSED, centre(from)[0], centre(from)[1]);
		assertEquals(2, this.automaton.getLocations().size());

		toggle(MouseMode.ADD_EDGE);
		// An edge needs a press on the source centre, a drag, and a release on the target centre.
		mouse(MouseEvent.MOUSE_PRESSED, centre(from)[0], centre(from)[1]);
		mouse(MouseEvent.MOUSE_DRAGGED, centre(to)[0], centre(to)[1]);
		mouse(MouseEvent.MOUSE_RELEASED, centre(to)[0], centre(to)[1]);
		assertEquals(1, this.automaton.getEdges().size());
		final Edge edge = this.automaton.getEdges().iterator().next();
		assertSame(from, edge.getFrom());
		assertSame(to, edge.getTo());
		// the arrow drawn while dragging is gone: two locations and the edge are left
		assertEquals(3, this.graph.getRoots().length);
	}

	@Test
	public void moveModeMovesAndDeletesTheSelectedLocation() {
		// Locations are built and placed directly through the factory rather than by clicks, and
		// are added before the edge that joins them.
		final Location moved = this.factory.newLocation("a");
		moved.setX(60);
		moved.setY(60);
		final Location other = this.factory.newLocation("b");
		other.setX(260);
		other.setY(60);
		this.automaton.addLocation(moved);
		this.automaton.addLocation(other);
		this.automaton.addEdge(this.factory.newEdge(moved, other));
		final int[] from = centre(moved);

		mouse(MouseEvent.MOUSE_PRESSED, from[0], from[1]);
		// Four drags of 20,25 take the pointer 80,100 from the start, so the location moves from
		// 60,60 to 140,160.
		for (int step = 1; step <= 4; step++) {
			mouse(MouseEvent.MOUSE_DRAGGED, from[0] + 20 * step, from[1] + 25 * step);
		}
		mouse(MouseEvent.MOUSE_RELEASED, from[0] + 80, from[1] + 100);
		assertEquals(140, moved.getX());
		assertEquals(160, moved.getY());

		// Delete removes the location the drag left selected, together with its only edge, leaving
		// one location and no edge.
		this.graph.dispatchEvent(new KeyEvent(this.graph, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		assertFalse(this.automaton.hasLocation(moved));
		assertEquals(1, this.automaton.getLocations().size());
		assertEquals(0, this.automaton.getEdges().size());
	}

	private void toggle(final MouseMode mode) {
		((PTimedAutomatonJGraph) this.automaton.getPresentation()).toggleMouseMode(mode);
	}

	private int[] centre(final Location location) {
		// Maps the location's presentation to its cell view; the centre is truncated to whole
		// pixels.
		final Rectangle2D bounds = this.graph.getGraphLayoutCache()
				.getMapping(((CLocation) location).getPresentation(), false).getBounds();
		return new int[] { (int) bounds.getCenterX(), (int) bounds.getCenterY() };
	}

	private void mouse(final int id, final int x, final int y) {
		// The button-1 down mask is set on press and drag and cleared on release.
		this.graph.dispatchEvent(new MouseEvent(this.graph, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
				MouseEvent.BUTTON1));
	}

	private static JGraph findGraph(final Container root) {
		// Depth first in component order; answers null when no JGraph exists, and the later
		// dispatches would then throw NullPointerException.
		for (final Component child : root.getComponents()) {
			if (child instanceof JGraph) {
				return (JGraph) child;
			}
			if (child instanceof Container) {
				final JGraph found = findGraph((Container) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
