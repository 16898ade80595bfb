package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph.plaf;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.gui.jgraph.plaf.EditorGraphUI;
import fr.quabemex.trophicnetwork.gui.ecosystem.PCommon;
import fr.quabemex.trophicnetwork.gui.ecosystem.jgraph.PEcoSystemJGraph;

/**
 * Graph UI of the ecosystem editor: the mouse and the Delete key go to the ecosystem editor's view.
 */
public class EcoSystemGraphUI extends EditorGraphUI<PCommon> {

	private static final long serialVersionUID = 2164705416311405271L;

	private final PEcoSystemJGraph mainPanel;

	/**
	 * The mode is null until setMouseMode is called, and null counts as not moving.
	 */
	private CEcoSystem.MouseMode mouseMode;

	/**
	 * Constructor of an {@code EcoSystemGraphUI}.
	 * 
	 * @param mainPanel
	 *            the view that receives the mouse and key events
	 */
	public EcoSystemGraphUI(final PEcoSystemJGraph mainPanel) {
		super(PCommon.class);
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
	protected boolean isMoveMode() {
		// Only MOVE_MODE lets the base UI move cells; every other mode leaves them in place.
		return this.mouseMode == CEcoSystem.MouseMode.MOVE_MODE;
	}

	@Override
	protected void mousePressed(final PCommon element, final int x, final int y) {
		// The element and coordinates go to the view unchanged, so the view handles every mode.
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
		// Deletion is decided by the view, not by the graph UI.
		this.mainPanel.keyboardDelEvent(element);
	}
}
