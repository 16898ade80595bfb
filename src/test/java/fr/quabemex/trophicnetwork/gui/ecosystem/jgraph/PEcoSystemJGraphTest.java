/*
 * Drives the ecosystem editor's Swing view as a user would, by dispatching synthetic mouse and key
 * events straight to its JGraph and by setting text in widgets of the properties panel. It then
 * checks the controller's model. Each test gets a fresh editor in a shown frame, and the frame is
 * disposed afterwards. All work, assertions included, runs on the event thread through onEdt, so
 * failures come out as the test's own exceptions. The helpers find components by walking the
 * container tree, and find species on screen through the graph's layout cache.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem.MouseMode;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpecies;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesBase;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CEcoSystemFactoryImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.jgraph.JGraph;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The graphic view of the network editor, driven through the mouse and key listeners of its graph
 * and through the widgets of its properties panel.
 */
public class PEcoSystemJGraphTest {

	/**
	 * Each test has its own home, so the species folder starts empty and the file count after "Add
	 * to library" is exact.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private CEcoSystem eco;
	private PEcoSystemJGraph view;
	private JGraph graph;
	private JFrame frame;

	@Before
	public void openEditor() throws Throwable {
		// Created before entering the event thread because newFolder throws a checked IOException,
		// which a Runnable body cannot throw.
		final File library = this.home.newFolder("species");
		onEdt(() -> {
			// Only the library folder is read from the application; other calls answer false or null.
			final CApplication app = (CApplication) Proxy.newProxyInstance(
					CApplication.class.getClassLoader(), new Class<?>[] { CApplication.class },
					(proxy, method, args) -> "getSpeciesLibraryFolder".equals(method.getName()) ? library
							: method.getReturnType() == boolean.class ? Boolean.FALSE : null);
			// As CApplicationImpl.newEcoSystem builds and colours a new ecosystem.
			this.eco = (CEcoSystem) new CEcoSystemFactoryImpl(app,
					PEcoSystemFactoryJGraph.getInstance()).newEcoSystem();
			this.eco.setEcosystemBackground(Color.WHITE);
			this.eco.setSpeciesBackground(Color.GREEN);
			this.view = (PEcoSystemJGraph) this.eco.getPresentation();
			// The first JGraph in depth-first order; every mouse and key event of the tests is
			// dispatched to it.
			this.graph = find(this.view, JGraph.class).get(0);
			this.frame = new JFrame();
			this.frame.add(this.view);
			// Shown at a fixed size so the graph is laid out before the tests dispatch events at
			// pixel coordinates.
			this.frame.setSize(900, 600);
			this.frame.setVisible(true);
		});
	}

	@After
	public void closeEditor() throws Throwable {
		onEdt(() -> this.frame.dispose());
	}

	@Test
	public void clicksAddSpeciesAndLinkPreyToPredator() throws Throwable {
		onEdt(() -> {
			this.view.toggleMouseMode(MouseMode.ADD_SPECIES);
			click(50, 50);
			click(300, 50);
			// Two presses on the background in add-species mode give two species placed at the
			// clicked x, which speciesAt relies on below.
			assertEquals(2, this.eco.getSpecies().size());
			final CSpecies prey = speciesAt(50);
			final CSpecies predator = speciesAt(300);
			// a click on an element adds nothing
			click(centre(prey)[0], centre(prey)[1]);
			assertEquals(2, this.eco.getSpecies().size());

			this.view.toggleMouseMode(MouseMode.ADD_PP);
			// a release on the background, under the end of the rubber band, links nothing
			mouse(MouseEvent.MOUSE_PRESSED, centre(prey));
			mouse(MouseEvent.MOUSE_DRAGGED, new int[] { 200, 300 });
			mouse(MouseEvent.MOUSE_RELEASED, new int[] { 200, 300 });
			assertTrue(this.eco.getPreyPred().isEmpty());
			mouse(MouseEvent.MOUSE_PRESSED, centre(prey));
			mouse(MouseEvent.MOUSE_DRAGGED, centre(predator));
			mouse(MouseEvent.MOUSE_RELEASED, centre(predator));
			// Pressing on the prey and releasing on the predator gives exactly one link, oriented
			// from prey to predator.
			assertEquals(1, this.eco.getPreyPred().size());
			assertEquals(prey, this.eco.getPreyPred().iterator().next().getPrey());
			assertEquals(predator, this.eco.getPreyPred().iterator().next().getPredator());
			// the rubber band is gone: only the two species and the link are left in the graph
			assertEquals(3, this.graph.getRoots().length);
		});
	}

	@Test
	public void moveModeMovesShowsAndDeletesTheSelectedSpecies() throws Throwable {
		onEdt(() -> {
			final CSpecies prey = this.eco.createSpecies(50, 50);
			final CSpecies predator = this.eco.createSpecies(300, 50);
			this.eco.createPreyPred(prey, predator);
			// Taken before the drag, since every pointer position below is an offset from the
			// original centre.
			final int[] from = centre(prey);

			// the prey is dropped onto the predator, drawn above it, and still gets its new place
			mouse(MouseEvent.MOUSE_PRESSED, from);
			// Five drags of 50,2 each take the pointer 250,10 from the start. The release at that
			// offset moves the prey from x 50 to 300 and from y 50 to 60, which is also the
			// predator's x.
			for (int step = 1; step <= 5; step++) {
				mouse(MouseEvent.MOUSE_DRAGGED, new int[] { from[0] + 50 * step, from[1] + 2 * step });
			}
			mouse(MouseEvent.MOUSE_RELEASED, new int[] { from[0] + 250, from[1] + 10 });
			assertEquals(300, prey.getX());
			assertEquals(60, prey.getY());
			assertEquals(300, predator.getX());
			assertEquals(prey.getName(), nameField().getText());

			// Delete acts on the current selection, which the drag left on the prey. Removing it
			// also removes its only link and leaves the panel with no text field.
			this.graph.dispatchEvent(new KeyEvent(this.graph, KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			assertEquals(1, this.eco.getSpecies().size());
			assertTrue(this.eco.getPreyPred().isEmpty());
			assertTrue(find(panel(), JTextField.class).isEmpty());

			// a click on the background shows the ecosystem
			click(600, 400);
			assertEquals(this.eco.getName(), nameField().getText());
		});
	}

	@Test
	public void moveModeSelectsAndDeletesALinkToAForce() throws Throwable {
		onEdt(() -> {
			final CSpecies prey = this.eco.createSpecies(50, 50);
			this.eco.createDisturbance(300, 50);
			final CSpeciesBase storm = (CSpeciesBase) this.eco.getExternalForce().iterator().next();
			// The link's bounds come from the cell view of its presentation, so the click lands on
			// the edge itself and not on either end.
			final Rectangle2D bounds = this.graph.getGraphLayoutCache()
					.getMapping(this.eco.createPreyPred(prey, storm).getPresentation(), false)
					.getBounds();

			// such a link has no properties: the empty panel is shown
			click((int) bounds.getCenterX(), (int) bounds.getCenterY());
			// The panel's first child holds the property widgets; a child count of zero means the
			// empty panel.
			assertEquals(0, ((Container) panel().getComponent(0)).getComponentCount());

			this.graph.dispatchEvent(new KeyEvent(this.graph, KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			assertTrue(this.eco.getPreyPred().isEmpty());
			assertEquals(1, this.eco.getSpecies().size());
		});
	}

	@Test
	public void propertiesPanelWritesToTheModel() throws Throwable {
		onEdt(() -> {
			final CSpecies species = this.eco.createSpecies(50, 50);
			// A click on the species in move mode selects it and fills the panel with its
			// properties.
			click(centre(species)[0], centre(species)[1]);

			nameField().setText("Cod");
			assertEquals("Cod", species.getName());

			// The biomass CI spinner is picked as the first spinner, in component order, whose
			// text ends with a percent sign.
			final EcoSystemSpinner<?> biomassCI = find(panel(), EcoSystemSpinner.class).stream()
					.filter(s -> s.getText().endsWith("%")).findFirst().get();
			biomassCI.setText("3");
			// The Enter key press is what the test relies on to commit the typed text; 3 is read
			// as a percentage, giving 0.03.
			biomassCI.dispatchEvent(new KeyEvent(biomassCI, KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			assertEquals(0.03, species.getBiomassCI(), 1e-9);

			button("Add to library").doClick();
			// One file per saved model is expected in the species folder of the temporary home.
			assertEquals(1, new File(this.home.getRoot(), "species").list().length);

			// "+" adds a fifth state, and the panel is shown again without the "+" row
			button("+").doClick();
			assertEquals(5, species.getStates().size());
			// button answers null when no enabled button has that text, which is how the missing
			// "+" row is checked.
			assertNull(button("+"));
		});
	}

	@Test
	public void aDietCompositionSetToZeroInTheSyntheticViewMarksTheNetworkModified()
			throws Throwable {
		onEdt(() -> {
			this.eco.createPreyPred(this.eco.createSpecies(50, 50), this.eco.createSpecies(300, 50));
			// Both modified flags are cleared after building the network, so the assertions below
			// can only pass if the spinner change sets them again.
			this.eco.clearModifiedSinceSaved();
			this.eco.clearModifiedSinceGenerated();
			// Switches to the second tab, whose diet-composition spinners are searched below.
			find(this.view, JTabbedPane.class).get(0).setSelectedIndex(1);

			// the link's cell, at 100%; the cell of the other direction is disabled
			final EcoSystemSpinner<?> dc = find(this.view, EcoSystemSpinner.class).stream()
					.filter(s -> s.isEnabled() && s.getText().equals("100.0%")).findFirst().get();
			dc.setText("0");
			dc.dispatchEvent(new KeyEvent(dc, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
					KeyEvent.VK_ENTER, '\n'));
			// A diet composition set to zero removes the prey-predator link itself, not just its
			// value.
			assertTrue(this.eco.getPreyPred().isEmpty());
			assertTrue(this.eco.isModifiedSinceSaved());
			assertTrue(this.eco.isModifiedSinceGenerated());
		});
	}

	@Test
	public void aModeAppliedAgainLeavesOnlyItsPanelBesideTheGraph() throws Throwable {
		onEdt(() -> {
			// Enters add-species mode, then sets move mode on both controller and view. The side
			// panels must be replaced rather than stacked: no library panel is left and exactly
			// one properties panel remains.
			this.view.toggleMouseMode(MouseMode.ADD_SPECIES);
			this.eco.setMouseMode(MouseMode.MOVE_MODE);
			this.view.setMouseMode(MouseMode.MOVE_MODE);
			assertTrue(find(this.view, PSpeciesLibrarySwing.class).isEmpty());
			assertEquals(1, find(this.view, PropertiesPanel.class).size());
		});
	}

	/**
	 * Runs the body on the event thread, where Swing wants it, and throws what it throws.
	 */
	private static void onEdt(final Runnable body) throws Throwable {
		try {
			// invokeAndWait wraps anything the body throws, AssertionError included, in
			// InvocationTargetException. Rethrowing the cause lets JUnit report the real failure.
			EventQueue.invokeAndWait(body);
		} catch (final InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private PropertiesPanel panel() {
		return find(this.view, PropertiesPanel.class).get(0);
	}

	private JTextField nameField() {
		// the name is the first text field that is not a number editor
		return find(panel(), JTextField.class).stream()
				.filter(f -> !(f instanceof EcoSystemSpinner)).findFirst().get();
	}

	private AbstractButton button(final String text) {
		// The enabled check treats a greyed-out button with the same text as absent.
		return find(panel(), AbstractButton.class).stream()
				.filter(b -> text.equals(b.getText()) && b.isEnabled()).findFirst().orElse(null);
	}

	private CSpecies speciesAt(final int x) {
		for (final Species s : this.eco.getSpecies()) {
			// Matches on x alone, so the first species in iteration order wins when several share
			// an x; null when none matches.
			if (s.getX() == x) {
				return (CSpecies) s;
			}
		}
		return null;
	}

	private int[] centre(final CSpecies species) {
		// Maps the species' presentation to its cell view in the layout cache; the centre is
		// truncated to whole pixels.
		final Rectangle2D bounds = this.graph.getGraphLayoutCache()
				.getMapping(species.getPresentation(), false).getBounds();
		return new int[] { (int) bounds.getCenterX(), (int) bounds.getCenterY() };
	}

	private void click(final int x, final int y) {
		// No drag in between, so the graph sees a press and a release at one point.
		mouse(MouseEvent.MOUSE_PRESSED, new int[] { x, y });
		mouse(MouseEvent.MOUSE_RELEASED, new int[] { x, y });
	}

	private void mouse(final int id, final int[] at) {
		// The button-1 down mask is set on press and drag and cleared on release, as a real mouse
		// reports it.
		this.graph.dispatchEvent(new MouseEvent(this.graph, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, at[0], at[1],
				1, false, MouseEvent.BUTTON1));
	}

	private static <T> List<T> find(final Container root, final Class<T> type) {
		final List<T> found = new ArrayList<T>();
		// Depth first in component order, each match listed before its descendants; the root
		// itself is never included.
		for (final Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}
}
