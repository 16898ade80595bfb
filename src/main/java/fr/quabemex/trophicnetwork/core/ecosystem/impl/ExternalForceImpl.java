package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Implementation is prepared to store a custom automaton of External Force.
 * 
 */
public abstract class ExternalForceImpl extends SpeciesBaseImpl implements
		ExternalForce {

	/**
	 * Every external force has the same hash code, so hash collections put them all in one bucket;
	 * equals then tells them apart by id.
	 */
	private final static int internalHashCode = 200;

	private final ExternalForce.Type type;

	protected ExternalForce.HappenType happenType;

	protected ExternalForce.ProgramType programType;

	/**
	 * schema starts as an empty array, so the reindex loops in addState, removeState and
	 * clearStates run over nothing before it is sized.
	 */
	protected int[] schema = new int[0];

	protected Map<Species, Map<Integer, Integer>> constraints = new ListMap<Species, Map<Integer, Integer>>(
			1);

	protected int startupStateOrder;

	protected TimedAutomaton customAutomaton;

	/**
	 * Creates an external force of the given type.
	 * 
	 * @param name
	 * @param type
	 */
	public ExternalForceImpl(final String name, final ExternalForce.Type type) {
		super(name);
		if (type == null) {
			throw new InvalidParameterException("Must define external force type.");
		}
		this.type = type;
		// init default value on extern
		// m0 of extern does not exist
		this.biomass = 1;
		this.biomassCI = 0;
		this.prodRate = 0;
		this.prodRateCI = 0;
		// m of extern is absolute
		this.consRate = 1;
		this.consRateCI = 0.01;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#getType()
	 */
	@Override
	public ExternalForce.Type getType() {
		return this.type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#getHappenType
	 * ()
	 */
	@Override
	public ExternalForce.HappenType getHappenType() {
		return this.happenType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#getProgramType
	 * ()
	 */
	@Override
	public ExternalForce.ProgramType getProgramType() {
		return this.programType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#getSchema()
	 */
	@Override
	public int[] getSchema() {
		return this.schema;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#setSchema
	 * (int[])
	 */
	@Override
	public void setSchema(final int[] schema) {
		// verify schema is valid (correct order)
		switch (this.happenType) {
		case PROGRAMMED: {
			// verify schema correct for every time
			final int max = this.states.size() - 1;
			for (int i = 0; i < schema.length; i++) {
				if (schema[i] < 0 || schema[i] > max) {
					return;
				}
			}
			break;
		}
		default:
			break;
		}
		this.schema = schema;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#resetSchema
	 * ()
	 */
	@Override
	public void resetSchema() {
		if (this.schema != null) {
			final int order = this.getDefaultStateOrder();
			for (int i = 0; i < this.schema.length; i++) {
				this.schema[i] = order;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#
	 * getAdaptativeConstraints()
	 */
	@Override
	public Map<Species, Map<Integer, Integer>> getAdaptativeConstraints() {
		return this.constraints;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#
	 * setAdaptativeConstraints(java.util.Map)
	 */
	@Override
	public void setAdaptativeConstraints(
			final Map<Species, Map<Integer, Integer>> constraints) {
		if (constraints != null) {
			this.constraints = constraints;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#getCustomAutomaton
	 * ()
	 */
	@Override
	public TimedAutomaton getCustomAutomaton() {
		return this.customAutomaton;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#
	 * setCustomAutomaton
	 * (fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton)
	 */
	@Override
	public void setCustomAutomaton(final TimedAutomaton automaton) {
		if (automaton != null) {
			this.customAutomaton = automaton;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#addState(
	 * java.lang.String, double)
	 */
	@Override
	public boolean addState(final String name, final double q) {
		final boolean res = super.addState(name, q);
		if (res) {
			// find state order
			final int p = this.getStateOrder(q);
			// reindex schema
			for (int i = 0; i < this.schema.length; i++) {
				if (this.schema[i] >= p) {
					this.schema[i]++;
				}
			}
			// reindex startupStateOrder
			if (this.startupStateOrder >= p) {
				this.startupStateOrder++;
			}
			// reindex constrains
			for (final Species s : this.constraints.keySet()) {
				final Map<Integer, Integer> constraint = this.constraints
						.get(s);
				for (final Integer when : constraint.keySet()) {
					// Only the state values change here, not the keys, so updating entries during
					// the keySet iteration keeps the map's structure.
					if (constraint.get(when) >= p) {
						constraint.put(when, constraint.get(when) + 1);
					}
				}
			}
		}
		return res;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#clearStates
	 * ()
	 */
	@Override
	public void clearStates() {
		super.clearStates();
		// reset schema and startup state
		for (int i = 0; i < this.schema.length; i++) {
			this.schema[i] = 0;
		}
		this.startupStateOrder = 0;
		// reset all constraints to the first state
		for (final Species s : this.constraints.keySet()) {
			final Map<Integer, Integer> constraint = this.constraints
					.get(s);
			for (final Integer when : constraint.keySet()) {
				constraint.put(when, 0);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#removeState
	 * (double)
	 */
	@Override
	public boolean removeState(final double q) {
		// The order must be read before the state is removed; afterwards q no longer has a
		// position.
		final int p = this.getStateOrder(q);
		final boolean res = super.removeState(q);
		if (res) {
			// reindex schema
			for (int i = 0; i < this.schema.length; i++) {
				if (this.schema[i] >= p) {
					// Orders above p shift down one. An entry equal to p also shifts down, to the
					// previous state, except at 0, which stays 0.
					if (this.schema[i] > 0) {
						this.schema[i]--;
					}
				}
			}
			// reindex startupStateOrder, which stays 0 like the schema
			if (this.startupStateOrder >= p && this.startupStateOrder > 0) {
				this.startupStateOrder--;
			}
			// reindex constrains
			for (final Species s : this.constraints.keySet()) {
				final Map<Integer, Integer> constraint = this.constraints
						.get(s);
				// The keys are copied first, since entries are removed from the map in the loop.
				for (final Integer when : new ArrayList<Integer>(constraint.keySet())) {
					// Constraint entries pointing to the removed state are dropped, not shifted.
					if (constraint.get(when) == p) {
						constraint.remove(when);
					} else if (constraint.get(when) > p) {
						constraint.put(when, constraint.get(when) - 1);
					}
				}
			}
		}
		return res;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#getStartupStateOrder
	 * ()
	 */
	@Override
	public int getStartupStateOrder() {
		return this.startupStateOrder;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce#setStartupStateOrder
	 * (int)
	 */
	@Override
	public void setStartupStateOrder(final int order) {
		// Orders outside the current state list are ignored silently.
		if (order < 0 || order >= this.states.size()) {
			return;
		}
		this.startupStateOrder = order;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.impl.SpeciesBaseImpl#
	 * setBiomass(double)
	 */
	@Override
	public void setBiomass(final double biomass) {
		// disable this setter
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.impl.SpeciesBaseImpl#
	 * setProdRate(double)
	 */
	@Override
	public void setProdRate(final double prodRate) {
		// disable this setter
	}

	@Override
	public int hashCode() {
		return ExternalForceImpl.internalHashCode;
	}

	@Override
	public Element accept(final Document doc, final EcoSystemDOMVisitor esv) {
		return esv.visitExternalForce(doc, this);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		ExternalForce s;
		// Any ExternalForce with the same id is equal, whatever its class or name.
		try {
			s = (ExternalForce) obj;
		} catch (final ClassCastException e) { // obj is not an ExternalForce
			return false;
		}
		return this.id.equals(s.getId());
	}

	@Override
	public String toString() {
		// An empty or null name falls back to the id.
		return this.name == null || "".equals(this.name) ? this.id : this.name;
	}
}
