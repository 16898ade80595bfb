/*
 * Singleton factory that gives the ecosystem controllers their JGraph-based views. Each method
 * takes a controller and returns a new view of the matching JGraph class, except the species
 * library, which gets a Swing panel. Callers reach it only through getInstance, since the
 * constructor is private.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CPreyPredator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpecies;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesLibrary;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CDisturbance;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CPressure;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CStock;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystem;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystemFactory;
import fr.quabemex.trophicnetwork.gui.ecosystem.PExternalForce;
import fr.quabemex.trophicnetwork.gui.ecosystem.PPreyPredator;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpecies;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpeciesBase;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpeciesLibrary;

public class PEcoSystemFactoryJGraph implements PEcoSystemFactory {

	/**
	 * Created once when the class loads, so getInstance needs no locking and always returns the
	 * same object.
	 */
	private final static PEcoSystemFactory instance = new PEcoSystemFactoryJGraph();

	private PEcoSystemFactoryJGraph() {
		// Nothing to do
	}

	public static PEcoSystemFactory getInstance() {
		return instance;
	}

	@Override
	public PEcoSystem newPEcoSystem(CEcoSystem ctrl) {
		return new PEcoSystemJGraph(ctrl);
	}

	@Override
	public PExternalForce newPPressure(CPressure ctrl) {
		return new PPressureJGraph(ctrl);
	}

	@Override
	public PExternalForce newPDisturbance(CDisturbance ctrl) {
		return new PDisturbanceJGraph(ctrl);
	}

	@Override
	public PExternalForce newPStock(CStock ctrl) {
		return new PStockJGraph(ctrl);
	}

	@Override
	public PPreyPredator newPPreyPredator(CPreyPredator ctrl, PSpecies prey,
			PSpeciesBase predator) {
		// The prey and predator views are passed unchanged to the new link view along with its
		// controller.
		return new PPreyPredatorJGraph(ctrl, prey, predator);
	}

	@Override
	public PSpecies newPSpecies(CSpecies ctrl) {
		return new PSpeciesJGraph(ctrl);
	}

	@Override
	public PSpeciesLibrary newSpeciesLibrary(CSpeciesLibrary ctrl) {
		return new PSpeciesLibrarySwing(ctrl);
	}

}
