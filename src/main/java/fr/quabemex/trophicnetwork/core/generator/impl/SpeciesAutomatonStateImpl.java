package fr.quabemex.trophicnetwork.core.generator.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.generator.SpeciesAutomatonState;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.LocationImpl;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Location of a species automaton, with its links to the neighbouring levels and to the states
 * of its preys and predators. Its name starts empty.
 */
public class SpeciesAutomatonStateImpl extends LocationImpl implements SpeciesAutomatonState {

	private final SpeciesBase species;
	private final SpeciesState speciesState;

	/**
	 * Setting one side of a link never sets the other side. The caller links both directions.
	 */
	private SpeciesAutomatonState nextState;
	private SpeciesAutomatonState previousState;

	/**
	 * Each state appears at most once in these sets.
	 */
	private final Set<SpeciesAutomatonState> preyStates = new ListSet<SpeciesAutomatonState>();
	private final Set<SpeciesAutomatonState> predStates = new ListSet<SpeciesAutomatonState>();

	/**
	 * Both values are zero until they are set.
	 */
	private int invariantValue;
	private int guardValue;

	/**
	 * Construct a state with no previous or next state, no prey or predator state.
	 * 
	 * @param id
	 *            the id of the location
	 * @param species
	 *            the species the state belongs to
	 * @param speciesState
	 *            the level of the species, null for none
	 */
	public SpeciesAutomatonStateImpl(String id, SpeciesBase species, SpeciesState speciesState) {
		// The name starts empty.
		super(id, null, null, null);
		this.species = species;
		this.speciesState = speciesState;
	}

	@Override
	public SpeciesBase getSpecies() {
		return species;
	}

	@Override
	public SpeciesState getSpeciesState() {
		return speciesState;
	}

	@Override
	public SpeciesAutomatonState getNextState() {
		return nextState;
	}

	@Override
	public void setNextState(SpeciesAutomatonState state) {
		this.nextState = state;
	}

	@Override
	public SpeciesAutomatonState getPreviousState() {
		return previousState;
	}

	@Override
	public void setPreviousState(SpeciesAutomatonState state) {
		this.previousState = state;
	}

	@Override
	public void addPreyState(SpeciesAutomatonState state) {
		preyStates.add(state);
	}

	@Override
	public void addPredState(SpeciesAutomatonState state) {
		predStates.add(state);
	}

	@Override
	public Collection<SpeciesAutomatonState> getPreyStates() {
		// This returns the live set, not a copy, so changes to it change this state.
		return preyStates;
	}

	@Override
	public Collection<SpeciesAutomatonState> getPredStates() {
		return predStates;
	}

	@Override
	public Collection<SpeciesAutomatonState> getAllRelativeStates() {
		// A new list is built on each call, preys first and then predators. Changing it leaves the
		// state unchanged.
		List<SpeciesAutomatonState> all = new ArrayList<SpeciesAutomatonState>(preyStates);
		all.addAll(predStates);
		return all;
	}

	@Override
	public Collection<SpeciesBase> getPreys() {
		return speciesOf(preyStates);
	}

	@Override
	public Collection<SpeciesBase> getPreds() {
		return speciesOf(predStates);
	}

	private static Collection<SpeciesBase> speciesOf(Collection<SpeciesAutomatonState> states) {
		// One entry is added per state, so a species with two states in the situation appears
		// twice.
		List<SpeciesBase> species = new ArrayList<SpeciesBase>(states.size());
		for (SpeciesAutomatonState state : states)
			species.add(state.getSpecies());
		return species;
	}

	@Override
	public int getInvariantValue() {
		return invariantValue;
	}

	@Override
	public void setInvariantValue(int value) {
		this.invariantValue = value;
	}

	@Override
	public int getGuardValue() {
		return guardValue;
	}

	@Override
	public void setGuardValue(int value) {
		this.guardValue = value;
	}
}
