package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;

/**
 * A simple implementation of a Stock object.
 * 
 */
public class Stock extends ExternalForceImpl {

	/** State Q considered as the default state for a Stock. */
    private static final double DEFAULT_STATE_Q = 0.;
	/** Default biomass initially associated to a Stock point: zero. */
    private static final double DEFAULT_BIOMASS = 0.;

	/**
	 * Initiate a Stock object.
	 * 
	 * @param name
	 *            the name to use
	 */
    public Stock(String name) {
        super(name, ExternalForce.Type.STOCK);
		this.happenType = ExternalForce.HappenType.PROGRAMMED;
		this.programType = ExternalForce.ProgramType.SCHEMATIZED;
		// This renames the Q = 1 state inherited from the base constructor; the added Q = 0 state
		// sorts in front of it, so "Normal" has order 0 and "Stock" order 1.
		setStateName("Stock", 1.0);
		addState("Normal", 0.0);
		// A negative consumption rate is only possible because setConsRate has no range check.
		this.consRate = -1;
		// This must run after addState, because before the Q = 0 state exists getDefaultStateOrder
		// returns -1.
		this.startupStateOrder = getDefaultStateOrder();
	}

	/**
	 * Overridden method in order to fit the specification of the stock so it
	 * would always refer to the state with state Q = 0.
	 * 
	 * @return the defined order of the default state
	 */
    @Override
    public int getDefaultStateOrder() {
		// This returns -1 only if the Q = 0 state has been removed, for example by clearStates.
		for (SpeciesState s : this.states) {
			if (s.getQ() == DEFAULT_STATE_Q) {
				return s.getOrder();
			}
		}
		return -1;
	}

	/** Overridden so it has no effect. */
    @Override
    public void setHappenType(ExternalForce.HappenType happenType) {
	}

	/** Overridden so it has no effect. */
    @Override
    public void setProgramType(ExternalForce.ProgramType programType) {
	}

	@Override
	public double getInitialBiomass() {
		return DEFAULT_BIOMASS;
	}

	@Override
	public double getInitialStateQ() {
		return DEFAULT_STATE_Q;
	}
}
