/*
 * Models a disturbance external force with a fixed state set: a q 1.0 state named Happened and a
 * Normal state at q 0.0, which is its default and startup state. Initial biomass and initial q are
 * always 0.0, and apart from the happen type, every state, program, startup and automaton mutator
 * is overridden to do nothing or return false.
 */
package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;

public class Disturbance extends ExternalForceImpl {

	private static final double DEFAULT_STATE_Q = 0.0;
	private static final double DEFAULT_BIOMASS = 0.0;

	// ------------
	// Constructors
	// ------------

	public Disturbance(final String id) {
		super(id, Type.DISTURBANCE);
		this.happenType = ExternalForce.HappenType.EVENT;
		this.programType = ExternalForce.ProgramType.SCHEMATIZED; // only type for
		// disturbance

		setStateName("Happened", 1.0);
		// Goes through super because this class's own addState always returns false.
		super.addState("Normal", 0.0);
		// Assigned directly because setStartupStateOrder is a no-op here; this is the order of the
		// q 0.0 state, or -1 if no state has that q.
		this.startupStateOrder = this.getDefaultStateOrder();
	}

	@Override
	public int getDefaultStateOrder() {
		for (SpeciesState ss : this.states)
			if (ss.getQ() == Disturbance.DEFAULT_STATE_Q)
				return ss.getOrder();
		return -1;
	}

	@Override
	public double getInitialBiomass() {
		return Disturbance.DEFAULT_BIOMASS;
	}

	@Override
	public double getInitialStateQ() {
		// Q will be 0.0 for normal state
		return Disturbance.DEFAULT_STATE_Q;
	}

	@Override
	public void setProgramType(ProgramType programType) {
	}

	@Override
	public void setHappenType(HappenType hp) {
		if (hp != null)
			this.happenType = hp;
	}

	@Override
	public void setStartupStateOrder(int order) {
	}

	@Override
	public void setCustomAutomaton(TimedAutomaton custom) {
	}

	@Override
	public boolean addState(String name, double q) {
		return false;
	}

	@Override
	public boolean removeState(double q) {
		return false;
	}

	@Override
	public void clearStates() {
	}

	@Override
	public boolean setStateQ(double toReplace, double q) {
		return false;
	}

}
