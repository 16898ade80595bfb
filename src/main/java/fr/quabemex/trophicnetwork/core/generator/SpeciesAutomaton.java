package fr.quabemex.trophicnetwork.core.generator;

import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;

import java.util.Set;

/**
 * The timed automaton of one species, built by the generator from the main states of the species
 * and their variants in every situation of its preys and predators.
 */
public interface SpeciesAutomaton extends TimedAutomaton {

	/**
	 * Find the states of this automaton that lie between two adjacent main states, that is the
	 * states whose previous state is departure and whose next state is arrival.
	 * 
	 * @param departure
	 *            the main state the states leave from
	 * @param arrival
	 *            the main state the states lead to
	 * @return the states found, in the order they were added to the automaton
	 */
	public Set<SpeciesAutomatonState> findAllMiddleState(SpeciesAutomatonState departure,
			SpeciesAutomatonState arrival);
}
