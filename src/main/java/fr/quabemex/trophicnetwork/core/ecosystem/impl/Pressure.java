/*
 * Defines a pressure-type external force with four preset states and a programmed, schematized
 * schedule; its startup state is the one whose q equals the default of 1.
 */
package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;

public class Pressure extends ExternalForceImpl {
	private static final double DEFAULT_STATE_Q = 1;
	private static final double DEFAULT_BIOMASS = 1;

	public Pressure(String name) {
		super(name, ExternalForce.Type.PRESSURE);
		happenType =  ExternalForce.HappenType.PROGRAMMED;
		programType = ExternalForce.ProgramType.SCHEMATIZED;
		setStateName("Normal", DEFAULT_STATE_Q);
		addState("Stopped", 0.0);
		addState("Low", 0.5);
		addState("High", 2.0);
		// This runs after all states are added, so getDefaultStateOrder finds the "Normal" state
		// created with q 1.
		startupStateOrder = getDefaultStateOrder();
	}

	public double getInitialBiomass() {
		return DEFAULT_BIOMASS;
	}

	public double getInitialStateQ() {
		return DEFAULT_STATE_Q;
	}

	@Override
	public void setHappenType(ExternalForce.HappenType happenType) {
	}
	
	public int getDefaultStateOrder() {
		// Returns the order of the first state whose q is exactly 1, or -1 when no state has it.
		for (SpeciesState state : states) {
			if (state.getQ() == DEFAULT_STATE_Q) return state.getOrder();
		}
		return -1;
	}

	@Override
	public void setProgramType(ExternalForce.ProgramType programType) {
		if (programType != null) this.programType = programType;  
	}
}
