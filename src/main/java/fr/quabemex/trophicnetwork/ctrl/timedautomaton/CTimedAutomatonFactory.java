package fr.quabemex.trophicnetwork.ctrl.timedautomaton;

import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonFactory;

/**
 * The factory for the controller of timed automaton based on UPPAAL.
 * 
 *
 */
public interface CTimedAutomatonFactory extends TimedAutomatonFactory
{

}
