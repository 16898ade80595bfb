package fr.quabemex.trophicnetwork.ctrl.timedautomaton;

import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PEdge;

/**
 * The controller for the edges of a timed automaton.
 * 
 * 
 */
public interface CEdge extends Edge, CCommon
{
	/**
	 * Gets the presentation associated to the object.
	 * 
	 * @return A non-null presentation
	 */
	PEdge getPresentation();

	/**
	 * Refreshes the nails of this edge with its visual representation.
	 */
	void refreshNails();
}
