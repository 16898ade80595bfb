package fr.quabemex.trophicnetwork.ctrl.timedautomaton;

import fr.quabemex.trophicnetwork.ctrl.util.Property;

import java.util.List;

/**
 * The common interface for the {@link CLocation} and the {@link CEdge}.
 * There are the common interface for the controller of a timed automaton.
 * 
 * 
 */
public interface CCommon
{
	/**
	 * Assigned the timed automaton that owns the location or the edge.
	 * 
	 * @param automaton A non-null timed automaton
	 */
	void setOwnedAutomaton(CTimedAutomaton automaton);

	/**
	 * Gets all properties of this object that can be modified by the panel
	 * property.
	 * 
	 * @return A non-null list of properties
	 */
	List<Property> getPropertiesForPropertyPanel();

	/**
	 * Sets a property by its name. The object is responsible of the checking
	 * value.
	 * 
	 * @param name The name of the property. It must be a constant in this
	 * object
	 * @param value The new non-null value. It must have the same class in
	 * {@link #getPropertiesForPropertyPanel()}
	 */
	boolean setProperty(String name, Object value);
}
