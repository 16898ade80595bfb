package fr.quabemex.trophicnetwork.core.generator;

import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;

import java.util.Collection;

/**
 * A location of a species automaton. The main states of a species form a doubly linked chain of
 * levels through their previous and next states; a variant state has its main state as previous
 * state and the level it moves to as next state. The prey and predator states are the states of
 * the related species that make up the situation of this state.
 */
public interface SpeciesAutomatonState extends Location {

	/**
	 * Get the species or external force this state belongs to.
	 * 
	 * @return the species
	 */
	public SpeciesBase getSpecies();

	/**
	 * Get the level of the species this state stands for.
	 * 
	 * @return the state of the species, or null if the state stands for no level
	 */
	public SpeciesState getSpeciesState();

	/**
	 * Get the next state: the next level for a main state, the target level for a variant.
	 * 
	 * @return the next state, or null if there is none
	 */
	public SpeciesAutomatonState getNextState();

	/**
	 * Set the next state.
	 * 
	 * @param state
	 *            the new next state, null for none
	 */
	public void setNextState(SpeciesAutomatonState state);

	/**
	 * Get the previous state: the previous level for a main state, the main state for a variant.
	 * 
	 * @return the previous state, or null if there is none
	 */
	public SpeciesAutomatonState getPreviousState();

	/**
	 * Set the previous state.
	 * 
	 * @param state
	 *            the new previous state, null for none
	 */
	public void setPreviousState(SpeciesAutomatonState state);

	/**
	 * Add a state of a prey to the situation of this state. A state already there is not added
	 * again.
	 * 
	 * @param state
	 *            the state of the prey
	 */
	public void addPreyState(SpeciesAutomatonState state);

	/**
	 * Add a state of a predator to the situation of this state. A state already there is not
	 * added again.
	 * 
	 * @param state
	 *            the state of the predator
	 */
	public void addPredState(SpeciesAutomatonState state);

	/**
	 * Get the states of the preys, in the order they were added.
	 * 
	 * @return the states of the preys
	 */
	public Collection<SpeciesAutomatonState> getPreyStates();

	/**
	 * Get the states of the predators, in the order they were added.
	 * 
	 * @return the states of the predators
	 */
	public Collection<SpeciesAutomatonState> getPredStates();

	/**
	 * Get the states of the preys then those of the predators, each in the order they were added.
	 * The order is the same on every call, so names built from it match between states that share
	 * their preys and predators.
	 * 
	 * @return a new collection of the relative states
	 */
	public Collection<SpeciesAutomatonState> getAllRelativeStates();

	/**
	 * Get the species of the prey states.
	 * 
	 * @return the preys
	 */
	public Collection<SpeciesBase> getPreys();

	/**
	 * Get the species of the predator states.
	 * 
	 * @return the predators
	 */
	public Collection<SpeciesBase> getPreds();

	/**
	 * Get the latest time, in time units, at which the state is left.
	 * 
	 * @return the invariant value
	 */
	public int getInvariantValue();

	/**
	 * Set the latest time at which the state is left.
	 * 
	 * @param value
	 *            the invariant value
	 */
	public void setInvariantValue(int value);

	/**
	 * Get the earliest time, in time units, at which the state can be left.
	 * 
	 * @return the guard value
	 */
	public int getGuardValue();

	/**
	 * Set the earliest time at which the state can be left.
	 * 
	 * @param value
	 *            the guard value
	 */
	public void setGuardValue(int value);
}
