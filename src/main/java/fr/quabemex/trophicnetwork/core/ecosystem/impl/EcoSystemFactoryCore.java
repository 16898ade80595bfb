/*
 * Provides one shared factory instance that builds ecosystem elements from the core implementation
 * classes. Each element creator except newEcoSystem catches an IllegalArgumentException from its
 * constructor and returns null instead, so callers must check for null rather than catch.
 */
package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;

public class EcoSystemFactoryCore implements EcoSystemFactory {

	/**
	 * Created eagerly when the class loads; the protected constructor allows subclassing, but
	 * getInstance only ever returns this instance.
	 */
	private static EcoSystemFactory instance = new EcoSystemFactoryCore();

	protected EcoSystemFactoryCore() {
	}

	public static EcoSystemFactory getInstance() {
		return instance;
	}

	/**
	 * Create a specie only if it has a name which is valid
	 */
	@Override
	public Species newSpecies(String speciesId) {
		try {
			return new SpeciesImpl(speciesId);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Create a prey predator relationship
	 */
	@Override
	public PreyPredator newPreyPredator(final Species prey, final SpeciesBase predator, final double rate) {
		try {
			return new PreyPredatorImpl(prey, predator, rate);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public Pressure newPressure(String id) {
		try {
			return new Pressure(id);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public Disturbance newDisturbance(String id) {
		try {
			return new Disturbance(id);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public Stock newStock(String id) {
		try {
			return new Stock(id);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public EcoSystem newEcoSystem() {
		// No catch here, so this creator never returns null.
		return new EcoSystemImpl();
	}

}
