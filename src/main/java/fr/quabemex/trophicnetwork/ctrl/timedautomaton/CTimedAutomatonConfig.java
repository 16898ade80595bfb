package fr.quabemex.trophicnetwork.ctrl.timedautomaton;

import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomatonConfig;

/**
 * The controller for the configuration for the time automata based on
 * UPPAAL.
 * 
 * 
 */
public interface CTimedAutomatonConfig extends TimedAutomatonConfig
{
	/**
	 * Gets the main visual representation of the configuration.
	 * 
	 * @return A non-null visual configuration
	 */
	PTimedAutomatonConfig getPresentation();
}
