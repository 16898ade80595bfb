/*
 * Holds a feeding link from a prey species to a predator, together with a rate. Whenever the prey,
 * predator or rate changes, it asks the attached ecosystem to recalculate. Two links are equal
 * when their prey and predator match, whatever their rates.
 */
package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor;
import fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;

import java.security.InvalidParameterException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PreyPredatorImpl implements PreyPredator {
	/**
	 * Every instance returns this same hash code, which stays consistent with equals because equal
	 * links always share it; hash-based collections then tell links apart through equals.
	 */
	private static final int internalHashCode = 300;
	protected EcoSystem ecosystem;
	private Species prey;
	private SpeciesBase predator;
	private double rate;
	
	public PreyPredatorImpl(Species prey, SpeciesBase predator, double rate)
			throws InvalidParameterException {
		if (prey == null || predator == null)
			throw new InvalidParameterException("Can not initiate relation prey predator without id or prey or predator.");
		// Prey and predator must differ, and both setters repeat this check so the rule still
		// holds after changes.
		if (prey.equals(predator))
			throw new InvalidParameterException("Can not initiate relation prey predator with the same prey and predator.");

		this.prey = prey;
		this.predator = predator;
		this.rate = rate;
	}
	
	/**
	 * Until an ecosystem is set, the setters change the link without triggering any recalculation.
	 */
	public void setEcoSystem(EcoSystem ecosystem) {
		this.ecosystem = ecosystem;
	}

	public SpeciesBase getPredator() {
		return predator;
	}

	public Species getPrey() {
		return prey;
	}

	public double getRate() {
		return rate;
	}

	public void setPredator(SpeciesBase predator) {
		if (predator == null)
			throw new InvalidParameterException("Can not assign null point.");
		if (predator.equals(prey))
			throw new InvalidParameterException("Predator should be different from the prey.");

		this.predator = predator;
		
		if (ecosystem != null) ecosystem.recalculate();
	}

	public void setPrey(Species prey) {
		if (prey == null)
			throw new InvalidParameterException("Can not assign null point.");
		if (prey.equals(predator))
			throw new InvalidParameterException("Prey should be different from the predator.");

		this.prey = prey;
		
		if (ecosystem != null) ecosystem.recalculate();
	}

	public void setRate(double rate) {
		// A negative rate is ignored without notice, which keeps the previous rate and skips
		// recalculation.
		if (rate >= 0) {
			this.rate = rate;			
			if (ecosystem != null) ecosystem.recalculate();
		}
	}

	public int hashCode() {
		return internalHashCode;
	}

	public Element accept(Document doc, EcoSystemDOMVisitor esv) {
		return esv.visitPreyPredator(doc, this);
	}

	public boolean equals(Object obj) {
		if (obj == null) return false;
		
		PreyPredator pp = null;
		try {
			// Casting to the interface lets any PreyPredator implementation compare equal to this
			// one when prey and predator match; the rate is not compared.
			pp = (PreyPredator)obj;
		}
		catch (ClassCastException ex) {
			return false;
		}
		if (this.prey.equals(pp.getPrey()) && this.predator.equals(pp.getPredator())) return true;
		else return false;
	}

	public String toString() {
		return new StringBuilder("Prey: ").append(prey.getId()).append(" / Predator: ").append(predator.getId()).toString();
	}

}
