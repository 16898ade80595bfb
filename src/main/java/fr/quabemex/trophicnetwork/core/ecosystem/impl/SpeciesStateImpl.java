package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;

/**
 * Implementation of a state of a species: a name, its q value and its order
 * among the states of the species.
 * 
 */
public class SpeciesStateImpl implements SpeciesState {
	/** Name of the state. */
	private String name;
	/** Reference q value. */
	private double q;
	/** Order of the state in the list of states of the species. */
	private int order;

	/**
	 * Instantiate a new state.
	 * 
	 * @param name
	 *            the name of the state (empty for the default state)
	 * @param q
	 *            the reference q value
	 * @param order
	 *            the order of the state
	 */
	public SpeciesStateImpl(String name, double q, int order) {
		this.name = name;
		this.q = q;
		this.order = order;
	}

	@Override
	public double getQ() {
		return q;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setQ(double q) {
		this.q = q;
	}

	@Override
	public void setName(String name) {
		// Null or empty names are ignored and the state keeps its name, so only the constructor
		// can give a state the empty name of the default state.
		if (name != null && name.length() > 0) {
			this.name = name;
		}
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public void setOrder(int newOrder) {
		this.order = newOrder;
	}
}
