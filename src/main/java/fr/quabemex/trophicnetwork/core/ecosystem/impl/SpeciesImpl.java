package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;

import java.security.InvalidParameterException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A top-down simple species implementation.
 * 
 */
public class SpeciesImpl extends SpeciesBaseImpl implements Species {

	/** State Q considered as the default state for any functional group. */
	private static final double DEFAULT_STATE_Q = 1.;

	/** Internal hash code associated to this object. */
	private static final int internalHashCode = 100;

	private double m0;

	private double cp;

	/**
	 * Initiate a SpeciesImpl object. Biomass is initiated to 1, production rate
	 * and consumption rate to 1 and their related confidence interval to 0.01
	 * and default state to "Normal".
	 * 
	 * @param id
	 *            the initial id for the species
	 * @throws InvalidParameterException
	 *             if the id is null or empty
	 */
	public SpeciesImpl(String id) throws InvalidParameterException {
		super(id);
		biomass = 1.;
		prodRate = 1.;
		consRate = 1.;
		consRateCI = DEFAULT_CI;
		prodRateCI = DEFAULT_CI;
		biomassCI = DEFAULT_CI;
		// m0 starts equal to the production rate but is not updated when the production rate
		// changes later.
		m0 = prodRate;
		// After these calls the states by increasing Q are Danger 0.01, Low 0.5, Normal 1, High 2,
		// with orders 0 to 3.
		setStateName("Normal", 1.0);
		addState("Low", 0.5);
		addState("Danger", 0.01);
		addState("High", 2.0);
	}

	@Override
	public double getInitialBiomass() {
		return biomass;
	}

	@Override
	public double getInitialStateQ() {
		return DEFAULT_STATE_Q;
	}

	@Override
	public double getM0() {
		return m0;
	}

	@Override
	public void setM0(double m0) {
		this.m0 = m0;
	}

	@Override
	public double getCP() {
		return cp;
	}

	@Override
	public void setCP(double cp) {
		this.cp = cp;
	}

	@Override
	public int hashCode() {
		// Every instance returns the same hash, which is consistent with equals comparing only ids
		// but puts all species in one hash bucket.
		return SpeciesImpl.internalHashCode;
	}

	@Override
	public boolean addState(String name, double q) {
		boolean res = super.addState(name, q);
		if (res && ecosystem != null) {
			ecosystem.arrangeAutoadaptatifConstraints(this,
					this.getStateOrder(q), true);
		}
		return res;
	}

	@Override
	public boolean removeState(double q) {
		// The order must be read before removal, because renumbering would change it and a removed
		// state has no order.
		int index = this.getStateOrder(q);
		boolean res = super.removeState(q);
		if (res && ecosystem != null) {
			ecosystem.arrangeAutoadaptatifConstraints(this, index, false);
		}
		return res;
	}

	@Override
	public Element accept(Document doc, EcoSystemDOMVisitor esv) {
		return esv.visitSpecies(doc, this);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		Species s = null;
		try {
			// Any Species with the same id is equal, whatever its implementation; objects that are
			// not a Species are never equal.
			s = (Species) obj;
		} catch (ClassCastException e) {
			return false;
		}
		return id.equals(s.getId());
	}

	@Override
	public String toString() {
		return id;
	}

}
