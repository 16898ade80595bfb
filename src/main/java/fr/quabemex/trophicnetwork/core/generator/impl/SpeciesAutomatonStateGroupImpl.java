package fr.quabemex.trophicnetwork.core.generator.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.generator.SpeciesAutomatonState;
import fr.quabemex.trophicnetwork.core.generator.SpeciesAutomatonStateGroup;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.util.Set;

/**
 * Location standing for a group of variant states. It stands for no level of the species; its
 * guard and invariant values are the averages of those of its states.
 */
public class SpeciesAutomatonStateGroupImpl extends SpeciesAutomatonStateImpl implements
		SpeciesAutomatonStateGroup {

	private final Set<SpeciesAutomatonState> states = new ListSet<SpeciesAutomatonState>();

	/**
	 * Construct an empty group.
	 * 
	 * @param id
	 *            the id of the location
	 * @param species
	 *            the species of the grouped states
	 */
	public SpeciesAutomatonStateGroupImpl(String id, SpeciesBase species) {
		// A group stands for no level of the species, so its species state is always null.
		super(id, species, null);
	}

	@Override
	public void addState(SpeciesAutomatonState state) {
		states.add(state);
	}

	@Override
	public Set<SpeciesAutomatonState> getStates() {
		// This is the live set, so a caller's changes to it change the group.
		return states;
	}

	@Override
	public SpeciesAutomatonState getStateByID(String id) {
		for (SpeciesAutomatonState state : states) {
			// The first state with an equal id wins.
			if (state.getId().equals(id))
				return state;
		}
		return null;
	}

	@Override
	public void fusion(SpeciesAutomatonStateGroup group) {
		// The other group keeps its own states.
		states.addAll(group.getStates());
	}

	@Override
	public int getAverageGuardValue() {
		return average(true);
	}

	@Override
	public int getAverageInvariantValue() {
		return average(false);
	}

	/**
	 * The mean of the guard or invariant values of the states, rounded down.
	 */
	private int average(boolean guard) {
		// The sum is kept in a long so that adding many large int values cannot overflow.
		long sum = 0;
		for (SpeciesAutomatonState state : states)
			sum += guard ? state.getGuardValue() : state.getInvariantValue();
		// Integer division truncates: guards 3, 4 and 6 give 13 / 3 = 4. An empty group throws
		// ArithmeticException, because it divides by zero.
		return (int) (sum / states.size());
	}
}
