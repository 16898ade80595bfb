package fr.quabemex.trophicnetwork.core.ecosystem;

import fr.quabemex.trophicnetwork.core.ecosystem.impl.Disturbance;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.Pressure;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.Stock;

/**
 * Interface of virtual factory for creation of EcoSystem elements with
 * consistency (such as instantiation and composition).
 * 
 * If you decide to change of behavior (such as instantiation element with
 * drawable implementation), you decide to implement a new factory to follow the
 * factory abstract pattern.
 * 
 */
public interface EcoSystemFactory {

	/**
	 * Create an new species only if its identifier is not null and empty
	 * 
	 * @param speciesId
	 *            the identifier of the new species
	 * @return the new species or null if the name is not valid
	 */
	Species newSpecies(String speciesId);

	/**
	 * Create an new external force only if its identifier is not null and empty
	 * 
	 * @param externalForceId
	 *            the identifier of the new external force
	 * @return the new external force or null if the name is not valid
	 */
	Pressure newPressure(String externalForceId);

	/**
	 * Create an new external force only if its identifier is not null and empty
	 * 
	 * @param externalForceId
	 *            the identifier of the new external force
	 * @return the new external force or null if the name is not valid
	 */
	Disturbance newDisturbance(String externalForceId);

	/**
	 * Create an new external force only if its identifier is not null and empty
	 * 
	 * @param externalForceId
	 *            the identifier of the new external force
	 * @return the new external force or null if the name is not valid
	 */
	Stock newStock(String externalForceId);

	/**
	 * Create an new prey predator relationship
	 * 
	 * @param prey
	 *            the prey of the relationship
	 * @param predator
	 *            the predator of the relationship
	 * @param rate
	 *            the prey predator rate of the relationship
	 * @return the new prey predator relationship
	 */
	PreyPredator newPreyPredator(Species prey, SpeciesBase predator, double rate);

	/**
	 * Create an new ecosystem
	 * 
	 * @return the new ecosystem
	 */
	EcoSystem newEcoSystem();
}
