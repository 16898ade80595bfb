package fr.quabemex.trophicnetwork.core.ecosystem;

import java.util.Set;

/**
 * Interface of the ecosystem concept
 * 
 */
public interface EcoSystem extends EcoSystemDOMElement {

    // ---------
    // Constants
    // ---------

    /** The minimum time step incrementation for
     * synthesis/simulation completion */
    int MIN_SYNT_STEP = 1;
    /** The maximum time step incrementation for
     * synthesis/simulation completion */
    int MAX_SYNT_STEP = 12;
    /**
     * The default value for the time step incrementation for
     * synthesis/simulation
     */
    int DEFAULT_SYNT_STEP = 6;
    /**
     * The minimum limit set for the synthesis/simulation number of evolution
     * step
     */
    int MIN_TIME_LIMIT = 1;
    /**
     * The maximum limit set for the synthesis/simulation number of evolution
     * step
     */
    int MAX_TIME_LIMIT = 240;
    /**
     * The default limit set for the synthesis/simulation number of evolution
     * step
     */
    int DEFAULT_TIME_LIMIT = 120;
    /** The minimum allowed grouping value */
    int MIN_STATE_GROUP = 6;
    /** The maximum allowed grouping value */
    int MAX_STATE_GROUP = Integer.MAX_VALUE;
    /** The default allowed grouping value */
    int DEFAULT_STATE_GROUP = Integer.MAX_VALUE;

    // -------
    // Methods
    // -------

    /**
     * Set the name of the ecosystem
     * 
     * @param name
     *            the new name of the ecosystem; null/empty name are not allowed
     */
    void setName(String name);

    /**
     * Get the name of the ecosystem
     * 
     * @return the name of the ecosystem
     */
    String getName();

    /**
     * Set the comment of the ecosystem
     * 
     * @param comment
     *            the new comment of the ecosystem; null or empty comment are
     *            not allowed
     */
    void setComment(String comment);

    /**
     * Get the comment of the ecosystem
     * 
     * @return the comment of the ecosystem
     */
    String getComment();

    /**
     * Set the time step increment of the synthesis/simulation completion of the
     * ecosystem. If the value does not lie in the allowed interval, then we
     * consider the nearest bound
     * 
     * @param syntStep
     *            the new synthesis/simulation step increment
     */
    void setSyntStep(int syntStep);

    /**
     * Get the time step increment of the synthesis/simulation completion of the
     * ecosystem
     * 
     * @return the synthesis/simulation step increment
     */
    int getSyntStep();

    /**
     * Set the time limit synthesis/simulation completion of the ecosystem.
     * Values outside the interval are ignored.
     * 
     * @param timeLimit
     *            the new synthesis/simulation time limit
     */
    void setTimeLimit(int timeLimit);

    /**
     * Get the time limit synthesis/simulation completion of the ecosystem
     * 
     * @return the synthesis/simulation time limit
     */
    int getTimeLimit();

    /**
     * Set the grouping value used by the backward regroup algorithm.
     * 
     * Values outside the interval are ignored.
     * 
     * @param regroup
     *            the grouping value used by the backward regroup algorithm
     */
    void setRegroup(int regroup);

    /**
     * Get the grouping value used by the backward regroup algorithm
     * 
     * @return regroup the grouping value used by the backward regroup algorithm
     */
    int getRegroup();

    /**
     * Add a species to the ecosystem model if the specie is not null
     * 
     * @param species
     *            the specie to add; must not be null
     * @return true if the specie was added, false otherwise
     */
    boolean addSpecies(Species species);

    /**
     * Remove a species to the ecosystem model if the specie is not null
     * 
     * @param species
     *            the specie to remove; must not be null
     * @return true if the specie was removed, false otherwise
     */
    boolean removeSpecies(Species species);

    /**
     * Check if the ecosystem contains/models the specified specie
     * 
     * @param species
     *            the specie to check for
     * @return true if the ecosystem contains the specie, false otherwise
     */
    boolean hasSpecies(Species species);

    /**
     * Get the set of species of the ecosystem
     * 
     * @return the set of species of the ecosystem
     */
    Set<Species> getSpecies();

    /**
     * Add an external force to the ecosystem model if the external force is not
     * null
     * 
     * @param externalForce
     *            the external force to add; must not be null
     * @return true if the external force was added, false otherwise
     */
    boolean addExternalForce(ExternalForce externalForce);

    /**
     * Remove an external force to the ecosystem model if the external force is
     * not null
     * 
     * @param externalForce
     *            the external force to remove; must not be null
     * @return true if the external force was removed, false otherwise
     */
    boolean removeExternalForce(ExternalForce externalForce);

    /**
     * Check if the ecosystem contains/models the specified external force
     * 
     * @param externalForce
     *            the external force to check for
     * @return true if the ecosystem contains the external force, false
     *         otherwise
     */
    boolean hasExternalForce(ExternalForce externalForce);

    /**
     * Get the set of external force of the ecosystem
     * 
     * @return the set of external force of the ecosystem
     */
    Set<ExternalForce> getExternalForce();

    /**
     * Add a prey predator to the ecosystem model if the prey predator is not
     * null
     * 
     * @param preyPred
     *            the prey predator to add; must not be null
     * @return true if the prey predator was added, false otherwise
     */
    boolean addPreyPred(PreyPredator preyPred);

    /**
     * Remove a prey predator to the ecosystem model if the prey predator is not
     * null
     * 
     * @param preyPred
     *            the prey predator to remove; must not be null
     * @return true if the prey predator was removed, false otherwise
     */
    boolean removePreyPred(PreyPredator preyPred);

    /**
     * Get the prey predator corresponding to the given prey and predator from
     * the ecosystem
     * 
     * @param prey
     *            the prey used to identify the prey predator relationship
     * @param predator
     *            the predator used to identify the prey predator relationship
     * @return the prey predator found or null if the relationship does not
     *         exists
     */
    PreyPredator getPreyPredatorByPreyPredator(Species prey, SpeciesBase predator);

    /**
     * Remove the prey predator corresponding to the given prey and predator
     * from the ecosystem
     * 
     * @param prey
     *            the prey used to identify the prey predator relationship
     * @param predator
     *            the predator used to identify the prey predator relationship
     * @return the prey predator removed or null if the relationship does not
     *         exists
     */
    PreyPredator removePreyPredByPreyPredator(Species prey, SpeciesBase predator);

    /**
     * Get the prey predator rate corresponding to the given prey and predator
     * from the ecosystem
     * 
     * @param prey
     *            the prey used to identify the prey predator relationship
     * @param predator
     *            the predator used to identify the prey predator relationship
     * @return the prey predator rate found or 0 if the relationship does not
     *         exists
     */
    double getRate(Species prey, SpeciesBase predator);

    /**
     * Get the set of prey predator of the ecosystem
     * 
     * @return the set of prey predator of the ecosystem
     */
    Set<PreyPredator> getPreyPred();

    /**
     * Find all the predators of the specified prey
     * 
     * @param prey
     *            the prey to check for
     * @return the set of predators of that prey
     */
    Set<SpeciesBase> findPredators(Species prey);

    /**
     * Find all the preys of the specified predator
     * 
     * @param predator
     *            the predator to check for
     * @return the set of preys of that predator
     */
    Set<Species> findPreys(SpeciesBase predator);

    /**
     * Recalculates the ecosystem
     */
    void recalculate();

    /**
     * If it is an auto adaptative and event fork, arrange themn
     * 
     * @param species
     *            the species whose states changed
     * @param preyOrder
     *            the order of state of the prey (0 means 100 percent decreased,
     *            1 means 50 percent decreased, 2 means 10 percent decreased, 3
     *            means nothing, 4 means 10 percent increased, 5 means 50 percent
     *            increased, 6 means 100 percent increased)
     * @param added
     *            true if the state was added, false if it was removed
     */
    void arrangeAutoadaptatifConstraints(Species species, int preyOrder, boolean added);
}
