package fr.quabemex.trophicnetwork.core.generator.impl;

import fr.quabemex.trophicnetwork.core.generator.SpeciesAutomaton;
import fr.quabemex.trophicnetwork.core.generator.SpeciesAutomatonState;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.TimedAutomatonImpl;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.util.Set;

/**
 * Timed automaton of one species, named after the species id.
 */
public class SpeciesAutomatonImpl extends TimedAutomatonImpl implements SpeciesAutomaton {

	/**
	 * Construct an empty species automaton.
	 * 
	 * @param name
	 *            the name of the automaton, the id of the species
	 */
	public SpeciesAutomatonImpl(String name) {
		super(name);
	}

	@Override
	public Set<SpeciesAutomatonState> findAllMiddleState(SpeciesAutomatonState departure,
			SpeciesAutomatonState arrival) {
		Set<SpeciesAutomatonState> found = new ListSet<SpeciesAutomatonState>();
		// Locations that are not species states are skipped. States are matched by identity, so
		// null for both arguments finds the states with no previous and no next state.
		for (Location l : locations) {
			if (l instanceof SpeciesAutomatonState) {
				SpeciesAutomatonState state = (SpeciesAutomatonState) l;
				if (state.getPreviousState() == departure && state.getNextState() == arrival)
					found.add(state);
			}
		}
		return found;
	}
}
