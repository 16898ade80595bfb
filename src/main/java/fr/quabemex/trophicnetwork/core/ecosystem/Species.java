package fr.quabemex.trophicnetwork.core.ecosystem;

/**
 * Interface of Species deriving SpeciesBase behavior and data (concerning it
 * too) but implements specific methods (defining also the internal data). It
 * defines the concept of Species that it will model.
 * 
 */
public interface Species extends SpeciesBase {

	// -------
	// Methods
	// -------

	/**
	 * Get the M0 (another parameter of the model calculi) (a piece of data of
	 * this model representation)
	 * 
	 * @return M0 the other parameter of the specie
	 */
	double getM0();

	/**
	 * Set the M0 of the model calculi (a piece of data of this model
	 * representation)
	 * 
	 * @param m0
	 *            another parameter of the specie
	 */
	void setM0(double m0);

	/**
	 * Get the CP (another parameter of the model calculi) (a piece of data of
	 * this model representation)
	 * 
	 * @return the other parameter of the specie
	 */
	double getCP();

	/**
	 * Set the CP of the model calculi (a piece of data of this model
	 * representation)
	 * 
	 * @param cp
	 *            the other parameter of the specie
	 */
	void setCP(double cp);
}
