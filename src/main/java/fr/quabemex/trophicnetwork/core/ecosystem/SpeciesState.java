package fr.quabemex.trophicnetwork.core.ecosystem;

/**
 * Interface of Species State defining what it should do
 * 
 */
public interface SpeciesState {
    /**
     * Get the reference q value (equivalent to 0.5 power quarter value)
     * 
     * @return the q attached to state
     */
    double getQ();

    /**
     * Get the name of the state
     * 
     * @return the name of the state
     */
    String getName();

    /**
     * Set the reference q value (equivalent to 0.5 power quarter value)
     * 
     * @param q
     *            the new one
     */
    void setQ(double q);

    /**
     * Set the name of the state
     * 
     * @param name
     *            the new name if valid (null or empty name are not allowed)
     */
    void setName(String name);

    /**
     * Get the order of the state
     * 
     * @return the order of the state
     */
    int getOrder();

    /**
     * Set the order of the state
     * 
     * @param newOrder
     *            the new order
     */
    void setOrder(int newOrder);
}
