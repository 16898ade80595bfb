package fr.quabemex.trophicnetwork.ctrl.query.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.ctrl.query.CSpeciesStateSelector;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implementation of interface {@link CSpeciesStateSelector}.
 * 
 * This selector is attached to a state chart of a species
 * in ecosystem. User can select one or several of the species states 
 * of a species. The selected states are shown in query result.
 * 
 *
 */
public class CSpeciesStateSelectorImpl implements CSpeciesStateSelector {

	/**
	 * Associated species.
	 */
	private final Species species;

	/**
	 * State list.
	 */
	private final List<SpeciesState> stateList;

	/**
	 * The selected states.
	 */
	private final boolean[] stateSelected;

	/**
	 * Constructor of CSpeciesStateSelectorImpl.
	 * 
	 * @param species
	 *            species
	 */
	public CSpeciesStateSelectorImpl(Species species) {
		// A null species is refused at once so that no later method has to check for it.
		super();
		if (species == null) {
			throw new InvalidParameterException("Can not initiate without species.");
		}

		this.species = species;
		// The selector keeps the species' own state list, so indexes here follow that list's
		// order.
		stateList = species.getStates();

		// One flag per state, all false at first, so no state is selected until setSelectedState
		// is called.
		stateSelected = new boolean[species.getStates().size()];
	}

	@Override
	public String getSpeciesName() {
		return species.getName();
	}

	@Override
	public String getIconFileName() {
		return species.getIcon();
	}

	@Override
	public List<String> getOrderedStateNames() {
		// Names come back in state-list order, so index i here matches index i in
		// setSelectedState.
		final int size = stateList.size();
		final List<String> stateName = new ArrayList<String>(size);

		for (int i = 0; i < size; i++) {
			stateName.add(i, stateList.get(i).getName());
		}

		return stateName;
	}

	@Override
	public Set<SpeciesState> getSelectedState() {
		// Capacity is the number of states, the largest possible selection.
		final ListSet<SpeciesState> states = new ListSet<SpeciesState>(stateList
				.size());
		// The loop runs over the state list's size; if that list grows after construction, the
		// flag array no longer covers every index.
		for (int i = 0; i < stateList.size(); i++) {
			if (stateSelected[i]) {
				states.add(stateList.get(i));
			}
		}
		return states;
	}

	@Override
	public Species getSpecies() {
		return species;
	}

	@Override
	public void setSelectedState(int index, boolean state)
			throws InvalidParameterException {
		// The index is checked against the state list, not against the flag array built at
		// construction.
		if (index < 0 || index >= stateList.size()) {
			throw new InvalidParameterException("Invalid index.");
		}
		stateSelected[index] = state;
	}
}
