package fr.quabemex.trophicnetwork.ctrl.timedautomaton;

import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomaton;

/**
 * The controller for a timed automaton.
 * 
 * 
 */
public interface CTimedAutomaton extends TimedAutomaton
{
	/**
	 * Chooses what a mouse press, drag or release does in the editor: move elements, add a
	 * location, or add an edge.
	 */
	public static enum MouseMode
	{
		/**
		 * The order of these constants is their ordinal, so reordering changes any code that
		 * relies on ordinal() or values().
		 */
		MOVE_MODE, ADD_LOCATION, ADD_EDGE;
	}

	/**
	 * Gets the main visual representation of the controller for timed automaton
	 * when it is defined as a controller for the ecosystem.
	 * 
	 * @return A non-null main visual representation
	 */
	PTimedAutomaton getPresentation();

	/**
	 * Defines this controller for the ecosystem.
	 * 
	 * @param ecosystem A non-null ecosystem
	 */
	void setEcoSystem(CEcoSystem ecosystem, ExternalForce owner);

	/**
	 * Updates the declaration for the global declaration of a UPPAAL file.
	 * 
	 * @param newDeclaration The new non-null text for the global declaration
	 */
	void updateDeclaration(String newDeclaration);

	/**
	 * Gets the current mode used by the mouse.
	 * 
	 * @return The current mode
	 */
	MouseMode getMouseMode();

	/**
	 * Sets the current mode used by the mouse.
	 * 
	 * @param mode The new mode
	 */
	void setMouseMode(MouseMode mode);

	/**
	 * Responses to the event that is generated pressing the mouse.
	 * 
	 * @param object The selected object (location or edge) in the user
	 * interface. Null means that nothing is under the pointer of the mouse
	 * @param x The absolute x position of the event
	 * @param y The absolute y position of the event
	 * 
	 */
	void mousePressEvent(CCommon object, int x, int y);

	/**
	 * Responses to the event that is generated releasing the mouse.
	 * 
	 * @param object The selected object (location or edge) in the user
	 * interface. Null means that nothing is under the pointer of the mouse
	 * @param x The absolute x position of the event
	 * @param y The absolute y position of the event
	 */
	void mouseReleaseEvent(CCommon object, int x, int y);

	/**
	 * Responses to the event that is generated dragging the mouse.
	 * 
	 * @param object The selected object (location or edge) in the user
	 * interface. Null means that nothing is under the pointer of the mouse
	 * @param x The absolute x position of the event
	 * @param y The absolute y position of the event
	 */
	void mouseDragEvent(CCommon object, int x, int y);

	/**
	 * Responses to the event that is generated pressing «del» on the keyboard.
	 * 
	 * @param selectedElement The selected locations in the user interface. If it
	 * is null, nothing is programmed
	 */
	void keyboardDelEvent(CCommon selectedElement);

	/**
	 * Automatically arranges the locations of the timed automaton in the layout
	 * of the panel.
	 */
	void arrangeLocation();

	/**
	 * Sets the property of a location or an edge.
	 * 
	 * @param element Not null
	 * @param property Not null
	 * @param value Not null
	 */
	void setElementProperty(CCommon element, String property, Object value);

	/**
	 * Gets the set of all possible synchronizations of the declared channels
	 * 
	 * @return A set of possible synchronizations. Null means that there are any
	 */
	String[] getAllPossibleSync();
}
