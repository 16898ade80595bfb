package fr.quabemex.trophicnetwork.core.ecosystem;

/**
 * Interface of the prey-predator relationship concept (in the eco-system)
 * 
 */
public interface PreyPredator extends EcoSystemDOMElement {

	// -------
	// Methods
	// -------

	/**
	 * Set the ecosystem of the prey predator relationship
	 * 
	 * @param ecoSystem
	 *            the new ecosystem of the prey predator relationship
	 */
	void setEcoSystem(EcoSystem ecoSystem);

	/**
	 * Get the prey of the prey predator relationship
	 * 
	 * @return the prey of the prey predator relationship
	 */
	Species getPrey();

	/**
	 * Set the prey of the prey predator relationship
	 * 
	 * @param prey
	 *            the prey of the prey predator relationship
	 */
	void setPrey(Species prey);

	/**
	 * Get the predator of the prey predator relationship
	 * 
	 * @return the predator of the prey predator relationship
	 */
	SpeciesBase getPredator();

	/**
	 * Set the predator of the prey predator relationship
	 * 
	 * @param predator
	 *            the predator of the prey predator relationship
	 */
	void setPredator(SpeciesBase predator);

	/**
	 * Get the ingested rate (ie/ the predation rate)
	 * 
	 * @return the ingested rate of the prey predator relationship
	 */
	double getRate();

	/**
	 * Set the ingested rate (ie/ the predation rate)
	 * 
	 * @param rate
	 *            the ingested rate of the prey predator relationship
	 */
	void setRate(double rate);

}
