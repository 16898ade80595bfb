package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph.plaf;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.gui.ecosystem.PCommon;
import fr.quabemex.trophicnetwork.gui.ecosystem.jgraph.PEcoSystemJGraph;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.jgraph.plaf.basic.BasicGraphUI;

/**
 * Graph UI of the ecosystem editor. It hands the mouse presses, drags and releases and the Delete
 * key to the ecosystem view, which passes them on to the controller. JGraph's own selecting and
 * moving only works in Move mode.
 */
public class EcoSystemGraphUI extends BasicGraphUI {

	private static final long serialVersionUID = 2164705416311405271L;

	private final PEcoSystemJGraph mainPanel;

	private CEcoSystem.MouseMode mouseMode;

	/**
	 * The element the last press was on, the one a drag moves.
	 */
	private PCommon pressed;

	/**
	 * Constructor of an {@code EcoSystemGraphUI}.
	 * 
	 * @param mainPanel
	 *            the view that receives the mouse and key events
	 */
	public EcoSystemGraphUI(final PEcoSystemJGraph mainPanel) {
		this.mainPanel = mainPanel;
	}

	/**
	 * Sets the current mouse mode.
	 * 
	 * @param mouseMode
	 *            the mode chosen in the toolbar
	 */
	public void setMouseMode(final CEcoSystem.MouseMode mouseMode) {
		this.mouseMode = mouseMode;
	}

	@Override
	protected MouseListener createMouseListener() {
		// In Move mode JGraph handles the event first, so a release reaches the controller once
		// the moved cell holds its new bounds. Drags, and releases in Move mode, are reported on
		// the pressed element, the one JGraph moves; other releases on the element under the
		// mouse, such as the predator of a new link. Coordinates are sent as on screen, zoom
		// included.
		return new MouseHandler() {

			private static final long serialVersionUID = -3722880128924773016L;

			@Override
			public void mousePressed(final MouseEvent e) {
				if (isMoveMode()) {
					super.mousePressed(e);
				}
				EcoSystemGraphUI.this.pressed = elementAt(e);
				EcoSystemGraphUI.this.mainPanel.mousePressed(EcoSystemGraphUI.this.pressed,
						e.getX(), e.getY());
			}

			@Override
			public void mouseDragged(final MouseEvent e) {
				if (isMoveMode()) {
					super.mouseDragged(e);
				}
				EcoSystemGraphUI.this.mainPanel.mouseDragged(EcoSystemGraphUI.this.pressed,
						e.getX(), e.getY());
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				if (isMoveMode()) {
					super.mouseReleased(e);
				}
				EcoSystemGraphUI.this.mainPanel.mouseReleased(
						isMoveMode() ? EcoSystemGraphUI.this.pressed : elementAt(e), e.getX(), e.getY());
			}
		};
	}

	@Override
	protected KeyListener createKeyListener() {
		return new KeyHandler() {

			private static final long serialVersionUID = 4395837163418052712L;

			@Override
			public void keyPressed(final KeyEvent e) {
				super.keyPressed(e);
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					final Object selected = EcoSystemGraphUI.this.graph.getSelectionCell();
					EcoSystemGraphUI.this.mainPanel.keyboardDelEvent(
							selected instanceof PCommon ? (PCommon) selected : null);
				}
			}
		};
	}

	private boolean isMoveMode() {
		return this.mouseMode == CEcoSystem.MouseMode.MOVE_MODE;
	}

	/**
	 * Returns the element under the mouse, or null on the background. Cells that are no element,
	 * such as the rubber-band edge of a link being drawn, are passed over.
	 */
	private PCommon elementAt(final MouseEvent e) {
		final Object first = this.graph.getFirstCellForLocation(e.getX(), e.getY());
		Object cell = first;
		while ((cell != null) && !(cell instanceof PCommon)) {
			cell = this.graph.getNextCellForLocation(cell, e.getX(), e.getY());
			if (cell == first) {
				cell = null;
			}
		}
		return (PCommon) cell;
	}
}
