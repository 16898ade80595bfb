/*
 * Creates the controller version of each ecosystem element and gives each one the same
 * presentation factory, so a model object and its graph presentation are made together. The
 * application and presentation factory are fixed at construction and shared by every element made
 * here. The ecosystem also receives this factory itself.
 */
package fr.quabemex.trophicnetwork.ctrl.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.Disturbance;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.Pressure;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.Stock;
import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystemFactory;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystemFactory;

/**
 * Implementation of the {@link CEcoSystemFactory} interface.
 * 
 */
public class CEcoSystemFactoryImpl implements CEcoSystemFactory {

	// ------------------------------------------------------------------------------------------------------------------------
	// --- Attributes
	// ------------------------------------------------------------------------------------------------------------------------
	/**
	 * The associated application.
	 */
	private final CApplication application;
	/**
	 * The associated presentation factory.
	 */
	private final PEcoSystemFactory pEcoSystemFactory;

	// ------------------------------------------------------------------------------------------------------------------------
	// --- Constructors
	// ------------------------------------------------------------------------------------------------------------------------
	/**
	 * Initializes a new {@link CEcoSystemFactory} for the given application and with the given presentation factory for the
	 * new ecosystem elements.
	 * @param application
	 *            an application.
	 * @param pEcoSystemFactory
	 *            a presentation factory.
	 */
	public CEcoSystemFactoryImpl(final CApplication application, final PEcoSystemFactory pEcoSystemFactory) {
		// Neither argument is checked here. For disturbances, pressures and predations, a null
		// presentation factory gives objects that have no presentation.
		this.application = application;
		this.pEcoSystemFactory = pEcoSystemFactory;
	}

	// ------------------------------------------------------------------------------------------------------------------------
	// --- Actions
	// ------------------------------------------------------------------------------------------------------------------------
	@Override
	public EcoSystem newEcoSystem() {
		// Passes itself in, so the new ecosystem holds the same factory instance that created it.
		return new CEcoSystemImpl(application, this, pEcoSystemFactory);
	}

	@Override
	public Pressure newPressure(final String name) {
		return new CPressure(name, pEcoSystemFactory);
	}

	@Override
	public Disturbance newDisturbance(final String name) {
		return new CDisturbance(name, pEcoSystemFactory);
	}

	@Override
	public Stock newStock(final String name) {
		return new CStock(name, pEcoSystemFactory);
	}

	@Override
	public PreyPredator newPreyPredator(final Species prey, final SpeciesBase predator, final double rate) {
		// When a presentation factory is set, the predation constructor casts prey and predator to
		// their controller types. They must therefore be CSpecies and CSpeciesBase instances.
		return new CPreyPredatorImpl(prey, predator, rate, pEcoSystemFactory);
	}

	@Override
	public Species newSpecies(final String name) {
		return new CSpeciesImpl(name, pEcoSystemFactory);
	}
}
