/*
 * Provides one shared instance that supplies the DOM read/write algorithms for the ecosystem,
 * species, external forces and prey–predator couples. The instance is created when the class is
 * loaded, and each algorithm is built once in the constructor and kept in a final field. Each
 * getter therefore returns the same algorithm object on every call.
 */
package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMElementIOAlgo;

/**
 * 
 * Thread safe XML algorithm factory for ecosystem.
 * 
 */
public class EcoSystemXMLAlgoFactory implements EcoSystemDOMAlgoFactory {

	/**
	 * Built eagerly at class load, so getInstance never returns null and needs no locking.
	 */
	private static final EcoSystemDOMAlgoFactory instance = new EcoSystemXMLAlgoFactory();

	private final EcoSystemDOMElementIOAlgo algoSpecies;

	private final EcoSystemDOMElementIOAlgo algoEF;

	private final EcoSystemDOMElementIOAlgo algoPP;

	private final EcoSystemDOMElementIOAlgo algoEcoSystem;

	/**
	 * Prevent instantiation.
	 */
	protected EcoSystemXMLAlgoFactory() {
		// All four algorithms are created here, so the getters below never return null for this
		// factory.
		super();
		this.algoSpecies = new IOAlgoSpecies();
		this.algoEF = new IOAlgoExternalForce();
		this.algoPP = new IOAlgoPreyPred();
		this.algoEcoSystem = new IOAlgoEcoSystem();
	}

	public static EcoSystemDOMAlgoFactory getInstance() {
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.
	 * EcoSystemDOMAlgoFactory#getAlgoEcoSystem()
	 */
	@Override
	public EcoSystemDOMElementIOAlgo getAlgoEcoSystem() {
		return this.algoEcoSystem;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.
	 * EcoSystemDOMAlgoFactory#getAlgoExternalForce()
	 */
	@Override
	public EcoSystemDOMElementIOAlgo getAlgoExternalForce() {
		return this.algoEF;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.
	 * EcoSystemDOMAlgoFactory#getAlgoPreyPredator()
	 */
	@Override
	public EcoSystemDOMElementIOAlgo getAlgoPreyPredator() {
		return this.algoPP;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.core.ecosystem.
	 * EcoSystemDOMAlgoFactory#getAlgoSpecies()
	 */
	@Override
	public EcoSystemDOMElementIOAlgo getAlgoSpecies() {
		return this.algoSpecies;
	}
}
