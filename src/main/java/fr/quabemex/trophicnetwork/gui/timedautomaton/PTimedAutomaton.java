package fr.quabemex.trophicnetwork.gui.timedautomaton;

import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CCommon;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;

/**
 * Common interface for the view of a timed automaton
 */
public interface PTimedAutomaton {

    /**
     * Get the associated controller
     * @return the controller
     */
    CTimedAutomaton getCtrl();

    /**
     * Add an view on location
     * @param location
     *            to add
     */
    void addLocation(PLocation location);

    /**
     * Remove a location
     * @param location
     *            to remove
     */
    void removeLocation(PLocation location);

    /**
     * Add an view on edge
     * @param edge
     *            to add
     */
    void addEdge(PEdge edge);

    /**
     * Remove an edge
     * @param edge
     *            to remove
     */
    void removeEdge(PEdge edge);

    /**
     * Set the declaration
     * @param labels
     *            the labels for declaration
     */
    void setDeclaration(final String labels);

    /**
     * Set the location for source edge. This initiate the selection of edge nodes
     * @param location
     *            the source location of edge
     */
    void startEdgeProposition(final PLocation location);

    /**
     * This method modify the edge proposition to match the specified arguments
     * @param x
     *            the x position
     * @param y
     *            the y position
     */
    void moveEdgeProposition(final int x, final int y);

    /**
     * Remove the edge proposition
     */
    void removeEdgeProposition();

    /**
     * Set the mouse mode
     * @param mode
     *            the mouse mode
     */
    void setMouseMode(final CTimedAutomaton.MouseMode mode);

    /**
     * Toggle the given mouse mode
     * @param mode
     *            the mouse mode
     */
    void toggleMouseMode(final CTimedAutomaton.MouseMode mode);

    /**
     * Display properties
     * @param ctrl
     *            a controller
     */
    void displayProperties(final CCommon ctrl);
}
