package fr.quabemex.trophicnetwork.core.ecosystem;

/**
 * Interface of Virtual Factory for creation of EcoSystem element with
 * consistency (specially in case multiple inheritance we choose not use on the
 * model)
 * 
 * Generate and parse DOM format ecosystem files
 * 
 * with the visitor and backward helper
 */
public interface EcoSystemDOMAlgoFactory {

	/**
	 * Get the algorithm for species settings
	 * 
	 * @return the algorithm for species
	 */
	EcoSystemDOMElementIOAlgo getAlgoSpecies();

	/**
	 * Algorithm that writes and parses external force elements, tagged TAG_EXTERNALFORCE.
	 */
	EcoSystemDOMElementIOAlgo getAlgoExternalForce();

	/**
	 * Algorithm that writes and parses prey predator elements, tagged TAG_PREYPREDATOR.
	 */
	EcoSystemDOMElementIOAlgo getAlgoPreyPredator();

	/**
	 * Algorithm for the root ecosystem element, tagged TAG_ECOSYSTEM.
	 */
	EcoSystemDOMElementIOAlgo getAlgoEcoSystem();
}
