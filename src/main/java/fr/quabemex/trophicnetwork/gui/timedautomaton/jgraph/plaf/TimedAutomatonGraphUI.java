package fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph.plaf;

import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.gui.jgraph.plaf.EditorGraphUI;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PCommon;
import fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph.PTimedAutomatonJGraph;

/**
 * Graph UI of the timed automaton editor: the mouse and the Delete key go to the timed automaton editor's view.
 */
public class TimedAutomatonGraphUI extends EditorGraphUI<PCommon> {

	private static final long serialVersionUID = -4215787360216413925L;

	private final PTimedAutomatonJGraph mainPanel;

	/**
	 * Null until setMouseMode is called, so the editor starts outside Move mode and JGraph's own
	 * handling stays off.
	 */
	private CTimedAutomaton.MouseMode mouseMode;

	/**
	 * Constructor of a {@code TimedAutomatonGraphUI}.
	 * 
	 * @param mainPanel
	 *            the view that receives the mouse and key events
	 */
	public TimedAutomatonGraphUI(final PTimedAutomatonJGraph mainPanel) {
		// This class decides which cells count as elements: cells that are not PCommon are passed
		// over, and the Delete key then hands on null.
		super(PCommon.class);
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
	protected boolean isMoveMode() {
		return this.mouseMode == CTimedAutomaton.MouseMode.MOVE_MODE;
	}

	@Override
	protected void mousePressed(final PCommon element, final int x, final int y) {
		this.mainPanel.mousePressed(element, x, y);
	}

	@Override
	protected void mouseDragged(final PCommon element, final int x, final int y) {
		this.mainPanel.mouseDragged(element, x, y);
	}

	@Override
	protected void mouseReleased(final PCommon element, final int x, final int y) {
		this.mainPanel.mouseReleased(element, x, y);
	}

	@Override
	protected void keyboardDelEvent(final PCommon element) {
		this.mainPanel.keyboardDelEvent(element);
	}
}
