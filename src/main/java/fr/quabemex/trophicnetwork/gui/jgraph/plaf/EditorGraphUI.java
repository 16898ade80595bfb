package fr.quabemex.trophicnetwork.gui.jgraph.plaf;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.jgraph.plaf.basic.BasicGraphUI;

/**
 * Graph UI of the editors. It hands the mouse presses, drags and releases and the Delete key to
 * the editor's view, which passes them on to the controller. JGraph's own selecting, moving and
 * edge-point editing only works in Move mode.
 * 
 * @param <E>
 *            the type of the view's elements
 */
public abstract class EditorGraphUI<E> extends BasicGraphUI {

	private static final long serialVersionUID = -6620962514573062811L;

	/**
	 * The type of the view's elements.
	 */
	private final Class<E> elementType;

	/**
	 * The element the last press was on, the one a drag moves.
	 */
	private E pressed;

	/**
	 * Constructor of an {@code EditorGraphUI}.
	 * 
	 * @param elementType
	 *            the type of the view's elements
	 */
	protected EditorGraphUI(final Class<E> elementType) {
		this.elementType = elementType;
	}

	/**
	 * Tells whether the editor is in Move mode.
	 * 
	 * @return true in Move mode
	 */
	protected abstract boolean isMoveMode();

	/**
	 * Hands a mouse press to the view.
	 * 
	 * @param element
	 *            the element pressed, or null on the background
	 * @param x
	 *            the x position on screen
	 * @param y
	 *            the y position on screen
	 */
	protected abstract void mousePressed(E element, int x, int y);

	/**
	 * Hands a mouse drag to the view.
	 * 
	 * @param element
	 *            the element pressed, or null
	 * @param x
	 *            the x position on screen
	 * @param y
	 *            the y position on screen
	 */
	protected abstract void mouseDragged(E element, int x, int y);

	/**
	 * Hands a mouse release to the view.
	 * 
	 * @param element
	 *            the element concerned, or null on the background
	 * @param x
	 *            the x position on screen
	 * @param y
	 *            the y position on screen
	 */
	protected abstract void mouseReleased(E element, int x, int y);

	/**
	 * Hands the Delete key to the view.
	 * 
	 * @param element
	 *            the selected element, or null
	 */
	protected abstract void keyboardDelEvent(E element);

	@Override
	protected MouseListener createMouseListener() {
		// In Move mode JGraph handles the event first, so a release reaches the controller once
		// the moved cell holds its new bounds or points. Drags, and releases in Move mode, are
		// reported on the pressed element, the one JGraph moves; other releases on the element
		// under the mouse, such as the end of a new link or edge. Coordinates are sent as on
		// screen, zoom included.
		return new MouseHandler() {

			private static final long serialVersionUID = -3722880128924773016L;

			@Override
			public void mousePressed(final MouseEvent e) {
				if (isMoveMode()) {
					super.mousePressed(e);
				}
				// The press is remembered for the drags that follow and for a release in Move
				// mode. It stays set after the release until the next press replaces it.
				EditorGraphUI.this.pressed = elementAt(e);
				EditorGraphUI.this.mousePressed(EditorGraphUI.this.pressed, e.getX(), e.getY());
			}

			@Override
			public void mouseDragged(final MouseEvent e) {
				// Outside Move mode JGraph never sees the drag, so it neither moves cells nor
				// draws a selection; only the view reacts.
				if (isMoveMode()) {
					super.mouseDragged(e);
				}
				EditorGraphUI.this.mouseDragged(EditorGraphUI.this.pressed, e.getX(), e.getY());
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				if (isMoveMode()) {
					super.mouseReleased(e);
				}
				// The mode is read again here, so if the mode changes between press and release,
				// the mode at release decides which element is named.
				EditorGraphUI.this.mouseReleased(isMoveMode() ? EditorGraphUI.this.pressed : elementAt(e),
						e.getX(), e.getY());
			}
		};
	}

	@Override
	protected KeyListener createKeyListener() {
		return new KeyHandler() {

			private static final long serialVersionUID = 4395837163418052712L;

			@Override
			public void keyPressed(final KeyEvent e) {
				// JGraph's own key handling runs first. The view is told of Delete afterwards,
				// whatever the mode.
				super.keyPressed(e);
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// Only the one cell getSelectionCell returns is handed on. A cell of another
					// type, or no selection, gives null.
					final Object selected = EditorGraphUI.this.graph.getSelectionCell();
					keyboardDelEvent(EditorGraphUI.this.elementType.isInstance(selected)
							? EditorGraphUI.this.elementType.cast(selected) : null);
				}
			}
		};
	}

	/**
	 * Returns the element under the mouse, or null on the background. Cells that are no element,
	 * such as the rubber-band edge of a link being drawn, are passed over.
	 */
	private E elementAt(final MouseEvent e) {
		final Object first = this.graph.getFirstCellForLocation(e.getX(), e.getY());
		Object cell = first;
		// Cells of other types are skipped by asking for the next cell at the same point.
		while ((cell != null) && !this.elementType.isInstance(cell)) {
			cell = this.graph.getNextCellForLocation(cell, e.getX(), e.getY());
			// The lookup can come back round to the first cell. That ends the search with null;
			// without it the loop would not end.
			if (cell == first) {
				cell = null;
			}
		}
		// Class.cast returns null for null, so the background gives null.
		return this.elementType.cast(cell);
	}
}
