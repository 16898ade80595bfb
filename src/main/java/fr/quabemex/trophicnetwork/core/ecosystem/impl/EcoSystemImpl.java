/*
 * Holds an ecosystem model: species and external forces, the prey–predator couples linking them,
 * and run parameters (synthesis step, time limit, regroup size). Each species or external force is
 * kept both in its own set and in the shared elements set, which addPreyPred searches by identity
 * before accepting a couple. Adding a species, or adding or removing a couple, calls recalculate,
 * which recomputes every species' M0 from its predators and CP from its preys. External force
 * schemas are resized to the time limit when a force is added and each time the time limit is
 * changed.
 */
package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.util.impl.ListMap;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * A ecosystem is the matter of the projet. Here is the implementation of each
 * uml design requirement.
 * 
 */
public class EcoSystemImpl implements EcoSystem {

	protected String name = "";

	protected String comment = "";

	protected int paramSyntStep = DEFAULT_SYNT_STEP;

	protected int paramTimeLimit = DEFAULT_TIME_LIMIT;

	/**
	 * Starts at the largest int, so no lower limit is set until setRegroup is called with a value
	 * of at least MIN_STATE_GROUP.
	 */
	protected int regroup = Integer.MAX_VALUE;

	protected final Set<Species> species = new ListSet<Species>(10);

	protected final Set<ExternalForce> efs = new ListSet<ExternalForce>(5);

	/**
	 * Every species and external force that was added, in one set; addPreyPred looks up both ends
	 * of a couple here.
	 */
	protected final Set<SpeciesBase> elements = new ListSet<SpeciesBase>(15);

	protected final Set<PreyPredator> preypred = new ListSet<PreyPredator>(10);

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * setName(java.lang.String)
	 */
	@Override
	public void setName(final String name) {
		this.name = name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * getName()
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * setComment(java.lang.String)
	 */
	@Override
	public void setComment(final String comment) {
		this.comment = comment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * getComment()
	 */
	@Override
	public String getComment() {
		return this.comment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * setSyntStep(int)
	 */
	@Override
	public void setSyntStep(final int step) {
		// A step outside the allowed range is ignored without error and the previous value stays.
		if (step < MIN_SYNT_STEP || step > MAX_SYNT_STEP) {
			return;
		}
		this.paramSyntStep = step;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * getSyntStep()
	 */
	@Override
	public int getSyntStep() {
		return this.paramSyntStep;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * setTimeLimit(int)
	 */
	@Override
	public void setTimeLimit(final int timeLimit) {
		if (timeLimit < MIN_TIME_LIMIT || timeLimit > MAX_TIME_LIMIT) {
			return;
		}
		// After a valid limit is stored, every external force's schema is resized to the new
		// length.
		this.paramTimeLimit = timeLimit;
		for (final ExternalForce ef : this.efs) {
			this.arrangeSchema(ef);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * getTimeLimit()
	 */
	@Override
	public int getTimeLimit() {
		return this.paramTimeLimit;
	}

	/**
	 * Makes a force's schema exactly paramTimeLimit long. A null schema is replaced by a new array
	 * and reset to the default state order. An array of another length is copied into a new one,
	 * truncated or padded with the default order: [2,1,3] with limit 5 and default 0 gives
	 * [2,1,3,0,0]; with limit 2 it gives [2,1]. An array of the right length is left as it is.
	 */
	private void arrangeSchema(final ExternalForce ef) {
		if (ef.getSchema() == null) {
			final int[] schema = new int[this.paramTimeLimit];
			ef.setSchema(schema);
			ef.resetSchema();
		} else {
			final int[] schema = ef.getSchema();
			if (schema.length != this.paramTimeLimit) {
				final int[] newSchema = new int[this.paramTimeLimit];
				final int length = Math.min(schema.length, newSchema.length);
				for (int i = 0; i < length; i++) {
					newSchema[i] = schema[i];
				}
				final int order = ef.getDefaultStateOrder();
				for (int i = length; i < newSchema.length; i++) {
					newSchema[i] = order;
				}
				ef.setSchema(newSchema);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * setRegroup(int)
	 */
	@Override
	public void setRegroup(final int group) {
		// Since no int exceeds Integer.MAX_VALUE, only the lower bound can cause a value to be
		// rejected.
		if (group < MIN_STATE_GROUP || group > Integer.MAX_VALUE) {
			return;
		}
		this.regroup = group;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * getRegroup()
	 */
	@Override
	public int getRegroup() {
		return this.regroup;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#addSpecies
	 * (fr.quabemex.trophicnetwork.core.ecosystem.Species)
	 */
	@Override
	public boolean addSpecies(final Species s) {
		if (s == null) {
			return false;
		}
		// A species that is already held makes this return false before it is linked to this
		// ecosystem or any recalculation runs.
		if (!this.species.add(s) || !this.elements.add(s)) {
			return false;
		}
		s.setEcoSystem(this);
		this.recalculate();
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#hasSpecies
	 * (fr.quabemex.trophicnetwork.core.ecosystem.Species)
	 */
	@Override
	public boolean hasSpecies(final Species s) {
		return this.species.contains(s);
	}

	/**
	 * Unlike the sets' contains, this matches only the same object, so an equal but distinct
	 * instance does not count as an element.
	 */
	private boolean hasElementPointer(final SpeciesBase b) {
		for (final SpeciesBase be : this.elements) {
			// identity check, not equals
			if (be == b) {
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#removeSpecies
	 * (fr.quabemex.trophicnetwork.core.ecosystem.Species)
	 */
	@Override
	public boolean removeSpecies(final Species s) {
		// Couples that involve the species are removed while it is still held; each removal
		// triggers a recalculation.
		if (this.species.contains(s)) {
			this.removeAllPreyPredBy(s);
		}
		if (!this.species.remove(s) || !this.elements.remove(s)) {
			return false;
		}
		s.setEcoSystem(null);
		// Also drops the species' entries from every external force's adaptive constraints, so no
		// constraint map keeps a key for a removed species.
		this.removeSpeciesAutoadaptatifConstraints(s);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#getSpecies()
	 */
	@Override
	public Set<Species> getSpecies() {
		return this.species;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem
	 * #addExternalForce
	 * (fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce)
	 */
	@Override
	public boolean addExternalForce(final ExternalForce ef) {
		if (ef == null) {
			return false;
		}
		if (!this.efs.add(ef) || !this.elements.add(ef)) {
			return false;
		}
		ef.setEcoSystem(this);
		// The new force's schema is sized to the current time limit right away.
		this.arrangeSchema(ef);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem
	 * #hasExternalForce
	 * (fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce)
	 */
	@Override
	public boolean hasExternalForce(final ExternalForce ef) {
		return this.efs.contains(ef);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * removeExternalForce
	 * (fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce)
	 */
	@Override
	public boolean removeExternalForce(final ExternalForce ef) {
		if (this.efs.contains(ef)) {
			this.removeAllPreyPredBy(ef);
		}
		if (!this.efs.remove(ef) || !this.elements.remove(ef)) {
			return false;
		}
		ef.setEcoSystem(null);
		return true;
	}

	/**
	 * Removes every couple where the element is prey or predator. Matches are collected first and
	 * removed afterwards, so the preypred set is never changed while it is being iterated.
	 */
	private void removeAllPreyPredBy(final SpeciesBase sb) {
		final Collection<PreyPredator> set = new ArrayList<PreyPredator>();
		for (final PreyPredator pp : this.preypred) {
			if (!pp.getPrey().equals(sb) && !pp.getPredator().equals(sb)) {
				continue;
			}
			set.add(pp);
		}
		for (final PreyPredator pp : set) {
			this.removePreyPred(pp);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * getExternalForce()
	 */
	@Override
	public Set<ExternalForce> getExternalForce() {
		return this.efs;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#addPreyPred
	 * (fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator)
	 */
	@Override
	public boolean addPreyPred(final PreyPredator pp) {
		/**
		 * rule of preypred couple:
		 * <ul>
		 * <li>prey and pred elements must be elements of ecosystem</li>
		 * <li>two species can not be prey of each other</li>
		 * <li>an external force has only one prey, and a prey has at most
		 * one pressure</li>
		 * </ul>
		 */
		if (!this.hasElementPointer(pp.getPrey())
				|| !this.hasElementPointer(pp.getPredator())) {
			// Rejected when either end is not the very object that was added to this ecosystem.
			return false;
		}
		if (pp.getPredator() instanceof Species) {
			// Builds the reversed couple (predator as prey) with rate 0 only so that contains can
			// find an existing couple in the opposite direction.
			final PreyPredator ppr = new PreyPredatorImpl(
					(Species) pp.getPredator(), pp.getPrey(), 0);
			if (this.preypred.contains(ppr)) {
				return false;
			}
		} else if (pp.getPredator() instanceof ExternalForce) {
			for (final PreyPredator ppr : this.preypred) {
				// Any existing couple with the same external force as predator rejects this one,
				// so each force has at most one prey.
				if (ppr.getPredator().equals(pp.getPredator())) {
					return false;
				}
				// A prey that already has a Pressure predator cannot get a second one.
				if (ppr.getPrey().equals(pp.getPrey())
						&& ppr.getPredator() instanceof ExternalForce
						&& ppr.getPredator() instanceof Pressure
						&& pp.getPredator() instanceof Pressure) {
					return false;
				}
			}
		}
		// Only a couple that is really new is linked to this ecosystem and triggers recalculation.
		if (this.preypred.add(pp)) {
			pp.setEcoSystem(this);
			this.recalculate();
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#removePreyPred
	 * (fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator)
	 */
	@Override
	public boolean removePreyPred(final PreyPredator pp) {
		// Unlinks the couple and recomputes M0 and CP only when it was really held.
		if (this.preypred.remove(pp)) {
			pp.setEcoSystem(null);
			this.recalculate();
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * getPreyPredatorByPreyPredator
	 * (fr.quabemex.trophicnetwork.core.ecosystem.Species,
	 * fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase)
	 */
	@Override
	public PreyPredator getPreyPredatorByPreyPredator(final Species prey,
			final SpeciesBase pred) {
		for (final PreyPredator p : this.preypred) {
			if (p.getPrey().equals(prey) && p.getPredator().equals(pred)) {
				return p;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * removePreyPredByPreyPredator
	 * (fr.quabemex.trophicnetwork.core.ecosystem.Species,
	 * fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase)
	 */
	@Override
	public PreyPredator removePreyPredByPreyPredator(final Species prey,
			final SpeciesBase pred) {
		PreyPredator toRemove = null;
		// Only the first matching couple is taken; the result is null if none matches or it could
		// not be removed.
		for (final PreyPredator p : this.preypred) {
			if (p.getPrey().equals(prey) && p.getPredator().equals(pred)) {
				toRemove = p;
				break;
			}
		}
		if (toRemove != null) {
			if (this.preypred.remove(toRemove)) {
				toRemove.setEcoSystem(null);
				this.recalculate();
			} else {
				toRemove = null;
			}
		}
		return toRemove;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#getRate
	 * (fr.quabemex.trophicnetwork.core.ecosystem.Species,
	 * fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase)
	 */
	@Override
	public double getRate(final Species prey, final SpeciesBase pred) {
		// Returns 0 both when no couple links prey and pred and when the matching couple's getRate
		// throws InvalidParameterException.
		try {
			for (final PreyPredator p : this.preypred) {
				if (p.getPrey().equals(prey) && p.getPredator().equals(pred)) {
					return p.getRate();
				}
			}
		} catch (final InvalidParameterException e) {
		}

		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * getPreyPred()
	 */
	@Override
	public Set<PreyPredator> getPreyPred() {
		return this.preypred;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#findPredators
	 * (fr.quabemex.trophicnetwork.core.ecosystem.Species)
	 */
	@Override
	public Set<SpeciesBase> findPredators(final Species s) {
		// Builds a new set on each call by scanning all couples for the given prey; changing it
		// does not affect the ecosystem.
		final Set<SpeciesBase> predators = new ListSet<SpeciesBase>(10);
		for (final PreyPredator pp : this.preypred) {
			if (pp.getPrey().equals(s)) {
				predators.add(pp.getPredator());
			}
		}
		return predators;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#findPreys
	 * (fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase)
	 */
	@Override
	public Set<Species> findPreys(final SpeciesBase s) {
		final Set<Species> preys = new ListSet<Species>(10);
		for (final PreyPredator pp : this.preypred) {
			if (pp.getPredator().equals(s)) {
				preys.add(pp.getPrey());
			}
		}
		return preys;
	}

	private void removeSpeciesAutoadaptatifConstraints(final Species s) {
		for (final ExternalForce ef : this.efs) {
			final Map<Species, Map<Integer, Integer>> constraints = ef
					.getAdaptativeConstraints();
			if (constraints != null) {
				constraints.remove(s);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#
	 * arrangeAutoadaptatifConstraints(fr.quabemex.trophicnetwork.core.
	 * ecosystem.Species, int, boolean)
	 */
	@Override
	public void arrangeAutoadaptatifConstraints(final Species s,
			final int index, final boolean added) {
		// dynamically rearrange constraints
		for (final ExternalForce ef : this.efs) {
			// For each external force, rebuilds the constraint map of this species with its keys
			// shifted around index. Adding shifts every key at or above index up by one; removing
			// drops the key equal to index and shifts the larger ones down. For keys {1,3,5} and
			// index 3: added gives {1,4,6}, removed gives {1,4}. Keys ending up as -1 are
			// discarded.
			final Map<Species, Map<Integer, Integer>> constraints = ef
					.getAdaptativeConstraints();
			if (constraints != null) {
				final Map<Integer, Integer> constraint = constraints.get(s);
				if (constraint != null) {
					final Map<Integer, Integer> newConstraint = new ListMap<Integer, Integer>(
							constraints.size());
					for (Integer key : constraint.keySet()) {
						final Integer value = constraint.get(key);
						if (key >= index) {
							if (added) {
								key += 1;
							} else if (key == index) {
								key = null;
							} else {
								key -= 1;
							}
						}
						if (key != null && key != -1) {
							newConstraint.put(key, value);
						}
					}
					// The rebuilt map replaces the old one for this species.
					constraints.put(s, newConstraint);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem#recalculate()
	 */
	@Override
	public void recalculate() {
		// recalculate M0 and cp according to model
		for (final Species s : this.species) {
			// M0 comes first, then CP; both only read rates and biomasses, so the order between
			// them does not change the results.
			this.calculateM0(s);
			this.calculateCP(s);
		}
	}

	/**
	 * M0 is the production rate minus the total consumption by predators divided by the species'
	 * biomass. For a species predator each term is consRate × rate × predator initial biomass; for
	 * an external force the prey biomass is an extra factor. Example: prodRate 0.5, biomass 10,
	 * one species predator with consRate 2, rate 0.25, initial biomass 4: m = 2, so m0 = 0.5 − 0.2
	 * = 0.3.
	 */
	private void calculateM0(final Species species) {
		if (!this.hasSpecies(species)) {
			return;
		}
		double m = 0.0;
		for (final SpeciesBase pred : this.findPredators(species)) {
			if (pred instanceof Species) {
				m += pred.getConsRate() * this.getRate(species, pred)
						* pred.getInitialBiomass();
			} else if (pred instanceof ExternalForce) {
				m += pred.getConsRate() * this.getRate(species, pred)
						* species.getBiomass() * pred.getInitialBiomass();
			}
		}
		// The division is done in double, so a biomass of 0 gives an infinite or NaN M0 rather
		// than an exception.
		final double m0 = species.getProdRate() - (m / species.getBiomass());
		species.setM0(m0);
	}

	/**
	 * CP is 1 minus the sum of the rates at which this species eats each of its preys: rates 0.3
	 * and 0.2 give 0.5. A species with no prey keeps a CP of 1.
	 */
	private void calculateCP(final SpeciesBase species) {
		if (!(species instanceof Species)) {
			return;
		}
		final Species s = (Species) species;
		if (!this.hasSpecies(s)) {
			return;
		}
		double cp = 1.0;
		for (final Species prey : this.findPreys(species)) {
			cp -= this.getRate(prey, species);
		}
		s.setCP(cp);
	}

	/**
	 * Double dispatch: the visitor receives this object as an EcoSystem and builds its element.
	 */
	@Override
	public Element accept(final Document doc, final EcoSystemDOMVisitor esv) {
		return esv.visitEcoSystem(doc, this);
	}

	@Override
	public String toString() {
		return new StringBuilder("EcoSystem: ").append(this.name).toString();
	}
}
