package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation of all defined type of species.
 * 
 */
public abstract class SpeciesBaseImpl implements SpeciesBase {

	/** Id of the SpeciesBase. */
	protected String id;
	/** Display name of the SpeciesBase. */
	protected String name;
	/**
	 * Optional reference to the EcoSystem in which this species is linked. If a
	 * reference is given, this will allow recalculation of inner values when
	 * some properties are updated outside of the EcoSystem.
	 */
	protected EcoSystem ecosystem;
	/** X position in screen coordinate. */
	protected int x;
	/** Y position in screen coordinate. */
	protected int y;
	/** List of {@link SpeciesState SpeciesState} available. */
	protected List<SpeciesState> states;
	/** Raw value of the icon. */
	protected String icon;
	/** Biomass associated to the SpeciesBase. */
	protected double biomass;
	/** Confidence interval of the biomass. */
	protected double biomassCI;
	/** Production rate. */
	protected double prodRate;
	/** Confidence interval of the production rate. */
	protected double prodRateCI;
	/** Consumption rate. */
	protected double consRate;
	/** Confidence interval of the consumption rate. */
	protected double consRateCI;

	/**
	 * Instantiate a new SpeciesBaseImpl object.
	 * 
	 * @param id
	 *            a unique id
	 * @throws InvalidParameterException
	 *             if the id is null or empty
	 */
	protected SpeciesBaseImpl(String id) {
		super();
		x = 0;
		y = 0;
		// An id is required. The name defaults to the id, and the single default state with Q = 1
		// at order 0 is always present.
		if (id == null || id.equals("")) {
			throw new InvalidParameterException(
					"Can not initiate species without id.");
		}
		this.id = id;
		this.name = id;
		this.icon = "";
		states = new ArrayList<SpeciesState>();
		// we add default state
		states.add(new SpeciesStateImpl("", 1., 0));
	}

	/**
	 * Set the reference to the parent EcoSystem in which this SpeciesBase is
	 * linked.
	 * 
	 * @param ecosystem
	 *            a reference to the parent EcoSystem
	 */
	@Override
	public void setEcoSystem(EcoSystem ecosystem) {
		this.ecosystem = ecosystem;
	}

	@Override
	public void setId(String id) {
		// Null or empty ids and names are ignored silently, so the id set in the constructor is
		// never lost.
		if (id != null && id.length() > 0) {
			this.id = id;
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setName(String name) {
		if (name != null && name.length() > 0) {
			this.name = name;
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean addState(String name, double q) {
		// Q = 1 is reserved for the default state, Q must not be negative, and a species holds at
		// most 5 states.
		if (q >= 0 && q != 1.0 && this.states.size() < MAX_STATES_NB) {
			int i;
			// The states are kept sorted by increasing Q. This finds the first index whose Q is at
			// least q; for Q values 0.5 and 1, adding 0.01 gives index 0.
			for (i = 0; i < this.states.size() && this.states.get(i).getQ() < q; i++)
				;
			try {
				if (i < this.states.size() && this.states.get(i).getQ() == q) {
					return false;
				}
				this.states.add(i, new SpeciesStateImpl(name, q, 0));
				// After an insert, every order is renumbered to match its list index, so the order
				// always equals the position.
				for (int j = 0; j < this.states.size(); j++) {
					this.states.get(j).setOrder(j);
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean removeState(double q) {
		// The default state with Q = 1 can never be removed. Returning right after the removal
		// avoids a ConcurrentModificationException from the for-each loop.
		if (q != 1) {
			for (SpeciesState s : this.states) {
				if (s.getQ() == q) {
					boolean res = this.states.remove(s);
					if (res) {
						for (int j = 0; j < this.states.size(); j++) {
							this.states.get(j).setOrder(j);
						}
					}
					return res;
				}
			}
		}
		return false;
	}

	@Override
	public boolean setStateName(String name, double q) {
		if (name == null || "".equals(name)) {
			return false;
		}
		for (SpeciesState s : this.states) {
			if (s.getQ() == q) {
				s.setName(name);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setStateQ(double toReplace, double q) {
		// A Q change is a removal followed by an insert at the new sorted position, so the name is
		// kept but the order may change; it is refused when another state already has the target
		// Q.
		if (q >= 0 && toReplace != 1.0 && q != toReplace) {
			SpeciesState stateToReplace = null;
			SpeciesState stateQ = null;
			for (SpeciesState s : this.states) {
				if (s.getQ() == toReplace) {
					stateToReplace = s;
				}
				if (s.getQ() == q) {
					stateQ = s;
				}
			}
			if (stateToReplace != null && stateQ == null) {
				this.removeState(toReplace);
				this.addState(stateToReplace.getName(), q);
				return true;
			}
		}
		return false;
	}

	@Override
	public int getStateOrder(double q) {
		int order = -1;
		for (SpeciesState s : this.states) {
			if (s.getQ() == q) {
				order = s.getOrder();
				break;
			}
		}
		return order;
	}

	@Override
	public List<SpeciesState> getStates() {
		return this.states;
	}

	@Override
	public void clearStates() {
		// First the states before the default state are removed, then everything after it, leaving
		// only the state with Q = 1.
		while (this.states.size() > 1 && this.states.get(0).getQ() != 1.0) {
			this.removeState(this.states.get(0).getQ());
		}
		while (this.states.size() > 1) {
			this.removeState(this.states.get(1).getQ());
		}
	}

	@Override
	public String getIcon() {
		return this.icon;
	}

	@Override
	public void setIcon(String icon) {
		if (icon != null) {
			this.icon = icon;
		}
	}

	@Override
	public double getBiomass() {
		return this.biomass;
	}

	@Override
	public void setBiomass(double biomass) {
		// Biomass must be strictly positive while production rate may be zero; rejected values do
		// not trigger a recalculation.
		if (biomass > 0) {
			this.biomass = biomass;
			if (ecosystem != null) {
				ecosystem.recalculate();
			}
		}
	}

	@Override
	public double getBiomassCI() {
		return this.biomassCI;
	}

	@Override
	public void setBiomassCI(double bci) {
		// All confidence intervals are limited to the range 0 to 0.05; values outside it are
		// ignored.
		if (bci >= MIN_CI && bci <= MAX_CI) {
			this.biomassCI = bci;
		}
	}

	@Override
	public double getProdRate() {
		return this.prodRate;
	}

	@Override
	public void setProdRate(double prodRate) {
		if (prodRate >= 0) {
			this.prodRate = prodRate;
			if (ecosystem != null) {
				ecosystem.recalculate();
			}
		}
	}

	@Override
	public double getProdRateCI() {
		return this.prodRateCI;
	}

	@Override
	public void setProdRateCI(double prci) {
		if (prci >= MIN_CI && prci <= MAX_CI) {
			this.prodRateCI = prci;
		}
	}

	@Override
	public double getConsRate() {
		return this.consRate;
	}

	@Override
	public void setConsRate(double consRate) {
		// Unlike the other rates, any value is accepted here, including negative ones; Stock
		// relies on this to set -1.
		this.consRate = consRate;
		if (ecosystem != null) {
			ecosystem.recalculate();
		}
	}

	@Override
	public double getConsRateCI() {
		return this.consRateCI;
	}

	@Override
	public void setConsRateCI(double crci) {
		if (crci >= MIN_CI && crci <= MAX_CI) {
			this.consRateCI = crci;
		}
	}

	@Override
	public void setX(int x) {
		this.x = x;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public void setY(int y) {
		this.y = y;
	}

	@Override
	public int getY() {
		return y;
	}
}
