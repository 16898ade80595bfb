package fr.quabemex.trophicnetwork.gui.timedautomaton;

import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CCommon;

/**
 * Common interface for timed automaton elements
 */
public interface PCommon {

    /**
     * Get the associated controller
     * @return a controller
     */
    CCommon getCtrl();
}
