package fr.quabemex.trophicnetwork.core.ecosystem;

import java.util.List;

/**
 * Interface of Species and ExternalForce.
 * 
 * They derive a behavior and data but implements specific methods (defining
 * also the internal data).
 * 
 */
public interface SpeciesBase extends EcoSystemDOMElement {

	// ---------
	// Constants
	// ---------

	/** The maximum number of states of a specie (except normal and max) */
	public static final int MAX_STATES_NB = 5;

	/** The default CI for a species */
	public static final double DEFAULT_CI = 0.01;
	/** The minimum CI allowed for a species */
	public static final double MIN_CI = 0.0;
	/** The maximum CI allowed for a species */
	public static final double MAX_CI = 0.05;

	// -------
	// Methods
	// -------

	/**
	 * Set the ecosystem of the species
	 * 
	 * @param ecoSystem
	 *            the new ecosystem of the species
	 */
	void setEcoSystem(EcoSystem ecoSystem);

	/**
	 * Get the id of the specie
	 * 
	 * @return the id of the specie
	 */
	String getId();

	/**
	 * Set the id of the specie if it is not null and not empty
	 * 
	 * @param id
	 *            the new one for the specie
	 */
	void setId(String id);

	/**
	 * Get the name of the specie
	 * 
	 * @return the name of the specie
	 */
	String getName();

	/**
	 * Set the name of the specie according to the characters of the
	 * constructor. Do nothing if the name is invalid.
	 * 
	 * @param name
	 *            the new valid name of the specie.
	 */
	void setName(String name);

	/**
	 * Add a state to the specie only if it is a valid name and q; return false
	 * if conditions are not respected. There are normal state on zero,
	 * increased on one and decreased if rates are on the state are matching the
	 * DEFAULT_CI
	 * 
	 * @param name
	 *            the name of the state
	 * @param q
	 *            the rate of the specie corresponding to the state
	 * @return true if the state was added false otherwise
	 */
	boolean addState(String name, double q);

	/**
	 * Remove the state of the specie; return false if the state is not present
	 * in the list of the specie's state or invalid Q.
	 * 
	 * @param q
	 *            the corresponding q to the state
	 * @return true if the state was deleted; false otherwise
	 */
	boolean removeState(double q);

	/**
	 * Set a name of a state of the specie; return false if the name takes by
	 * another state, if conditions are not respected on the state q or name.
	 * 
	 * Return false if there is the same name
	 * 
	 * @param name
	 *            the new name to set
	 * @param q
	 *            the corresponding q to the state
	 * @return true if the new name was set; false otherwise
	 */
	boolean setStateName(String name, double q);

	/**
	 * Set a q of a state of the specie; return false if the new q takes by
	 * another state or q is not give by biomass.calculateState; do nothing a
	 * normal state or an invalid fixed q
	 * 
	 * @param toReplace
	 *            the q order of the state to replace (overwrite)
	 * @param q
	 *            the new q to set
	 * @return true if the new rate was set; false otherwise
	 */
	boolean setStateQ(double toReplace, double q);

	/**
	 * Get the state order thanks to finding the q
	 * 
	 * @param q
	 *            the q state
	 * @return the order of the state if exists in list; -1 otherwise
	 */
	int getStateOrder(double q);

	/**
	 * Get the list of the evolution states of the specie. It should be a fixed
	 * size list and return every time a list with non null element. For now
	 * maybe the list will contain increased (to add), normal (predefined) and
	 * decreased states.
	 * 
	 * @return the list of states of the specie.
	 */
	List<SpeciesState> getStates();

	/**
	 * Clear and reset the states wnat to change
	 */
	void clearStates();

	/**
	 * Get the biomass of the specie
	 * 
	 * @return the biomass of the specie
	 */
	double getBiomass();

	/**
	 * Set the biomass for the specie only if it does not have a state invalid
	 * according to the given value
	 * 
	 * @param biomass
	 *            the new biomass of the specie
	 */
	void setBiomass(double biomass);

	/**
	 * Get the inter-quartile range of the biomass of the specie
	 * 
	 * @return the biomass of the specie
	 */
	double getBiomassCI();

	/**
	 * Set the inter-quartile range for the specie
	 * 
	 * @param biomassCI
	 *            the inter-quartile range to put
	 */
	void setBiomassCI(double biomassCI);

	/**
	 * Get the initial biomass of the simulation
	 * 
	 * @return the biomass of the specie
	 */
	double getInitialBiomass();

	/**
	 * Get the state Q of the specie on simulation initial time
	 * 
	 * @return the corresponding Q of the specie
	 */
	double getInitialStateQ();

	/**
	 * Get the calculated production rate
	 * 
	 * @return the product rate
	 */
	double getProdRate();

	/**
	 * Set the calculated production rate
	 * 
	 * @param prodRate
	 *            the new product rate (must be different to the previous rate)
	 */
	void setProdRate(double prodRate);

	/**
	 * Get the calculated production rate inter-quartile range
	 * 
	 * @return the product rate inter-quartile range
	 */
	double getProdRateCI();

	/**
	 * Set the calculated production rate inter-quartile range
	 * 
	 * @param prodRateCI
	 *            the product rate inter-quartile range to put
	 */
	void setProdRateCI(double prodRateCI);

	/**
	 * Get the calculated consumption rate
	 * 
	 * @return the consumption rate
	 */
	double getConsRate();

	/**
	 * Set the calculated consumption rate
	 * 
	 * @param consRate
	 *            the new consumption rate
	 */
	void setConsRate(double consRate);

	/**
	 * Get the calculated consumption rate inter-quartile range
	 * 
	 * @return the consumption rate inter-quartile range
	 */
	double getConsRateCI();

	/**
	 * Set the calculated consumption rate inter-quartile range
	 * 
	 * @param consRateCI
	 *            the consumption rate inter-quartile range to put
	 */
	void setConsRateCI(double consRateCI);

	/**
	 * Get the x position of the specie
	 * 
	 * @return the x position of the specie
	 */
	int getX();

	/**
	 * Set the x position of the specie
	 * 
	 * @param x
	 *            the x position of the specie to set
	 */
	void setX(int x);

	/**
	 * Get the y position of the specie
	 * 
	 * @return the y position of the specie
	 */
	int getY();

	/**
	 * Set the y position of the specie
	 * 
	 * @param y
	 *            the y position of the specie to set
	 */
	void setY(int y);

	/**
	 * Get the icon path of the specie
	 * 
	 * @return the icon path of the specie, according to resources of the
	 *         project
	 */
	String getIcon();

	/**
	 * Set the icon path of the specie
	 * 
	 * @param icon
	 *            the icon path to set for the specie, according to resources of
	 *            the project
	 */
	void setIcon(String icon);
}
