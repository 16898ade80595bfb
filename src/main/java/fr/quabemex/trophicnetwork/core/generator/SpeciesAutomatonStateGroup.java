package fr.quabemex.trophicnetwork.core.generator;

import java.util.Set;

/**
 * A state that stands for a group of variant states of a species automaton, so that the
 * automaton keeps a bounded number of states between two main states.
 */
public interface SpeciesAutomatonStateGroup extends SpeciesAutomatonState {

	/**
	 * Add a state to the group.
	 * 
	 * @param state
	 *            the state to add
	 */
	public void addState(SpeciesAutomatonState state);

	/**
	 * Get the states of the group.
	 * 
	 * @return the states, in the order they were added
	 */
	public Set<SpeciesAutomatonState> getStates();

	/**
	 * Find a state of the group by its id.
	 * 
	 * @param id
	 *            the id of the state
	 * @return the state, or null if the group holds no state with this id
	 */
	public SpeciesAutomatonState getStateByID(String id);

	/**
	 * Add all the states of another group to this one.
	 * 
	 * @param group
	 *            the group to absorb
	 */
	public void fusion(SpeciesAutomatonStateGroup group);

	/**
	 * Get the average of the guard values of the states, rounded down.
	 * 
	 * @return the average guard value
	 */
	public int getAverageGuardValue();

	/**
	 * Get the average of the invariant values of the states, rounded down.
	 * 
	 * @return the average invariant value
	 */
	public int getAverageInvariantValue();
}
