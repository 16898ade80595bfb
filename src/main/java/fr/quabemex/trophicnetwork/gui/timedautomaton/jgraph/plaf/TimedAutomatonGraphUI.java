package fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph.plaf;

import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PCommon;
import fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph.PTimedAutomatonJGraph;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.jgraph.plaf.basic.BasicGraphUI;

/**
 * Graph UI of the timed automaton editor. It hands the mouse presses, drags and releases and the
 * Delete key to the timed automaton view, which passes them on to the controller. JGraph's own
 * selecting, moving and edge-point editing only works in Move mode.
 */
public class TimedAutomatonGraphUI extends BasicGraphUI {

	private static final long serialVersionUID = -4215787360216413925L;

	private final PTimedAutomatonJGraph mainPanel;

	private CTimedAutomaton.MouseMode mouseMode;

	/**
	 * The element the last press was on, the one a drag moves.
	 */
	private PCommon pressed;

	/**
	 * Constructor of a {@code TimedAutomatonGraphUI}.
	 * 
	 * @param mainPanel
	 *            the view that receives the mouse and key events
	 */
	public TimedAutomatonGraphUI(final PTimedAutomatonJGraph mainPanel) {
		this.mainPanel = mainPanel;
	}

	/**
	 * Sets the current mouse mode.
	 * 
	 * @param mouseMode
	 *            the mode chosen in the toolbar
	 */
	public void setMouseMode(final CTimedAutomaton.MouseMode mouseMode) {
		this.mouseMode = mouseMode;
	}

	@Override
	protected MouseListener createMouseListener() {
		// In Move mode JGraph handles the event first, so a release reaches the controller once
		// the moved location or the edited edge holds its new bounds or points. Drags, and
		// releases in Move mode, are reported on the pressed element, the one JGraph moves; other
		// releases on the element under the mouse, such as the end of a new edge.
		return new MouseHandler() {

			private static final long serialVersionUID = 6050427387496455207L;

			@Override
			public void mousePressed(final MouseEvent e) {
				if (isMoveMode()) {
					super.mousePressed(e);
				}
				TimedAutomatonGraphUI.this.pressed = elementAt(e);
				TimedAutomatonGraphUI.this.mainPanel.mousePressed(TimedAutomatonGraphUI.this.pressed,
						e.getX(), e.getY());
			}

			@Override
			public void mouseDragged(final MouseEvent e) {
				if (isMoveMode()) {
					super.mouseDragged(e);
				}
				TimedAutomatonGraphUI.this.mainPanel.mouseDragged(TimedAutomatonGraphUI.this.pressed,
						e.getX(), e.getY());
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				if (isMoveMode()) {
					super.mouseReleased(e);
				}
				TimedAutomatonGraphUI.this.mainPanel.mouseReleased(
						isMoveMode() ? TimedAutomatonGraphUI.this.pressed : elementAt(e), e.getX(), e.getY());
			}
		};
	}

	@Override
	protected KeyListener createKeyListener() {
		return new KeyHandler() {

			private static final long serialVersionUID = -1867013417580917094L;

			@Override
			public void keyPressed(final KeyEvent e) {
				super.keyPressed(e);
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					final Object selected = TimedAutomatonGraphUI.this.graph.getSelectionCell();
					TimedAutomatonGraphUI.this.mainPanel.keyboardDelEvent(
							selected instanceof PCommon ? (PCommon) selected : null);
				}
			}
		};
	}

	private boolean isMoveMode() {
		return this.mouseMode == CTimedAutomaton.MouseMode.MOVE_MODE;
	}

	/**
	 * Returns the element under the mouse, or null on the background. Cells that are no element,
	 * such as the arrow of an edge being drawn, are passed over.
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
