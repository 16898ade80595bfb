package fr.quabemex.trophicnetwork.gui.timedautomaton;

import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomatonConfig;

/**
 * View for TA configuration
 */
public interface PTimedAutomatonConfig {

    /**
     * Get the associated controller
     * @return the controller
     */
    CTimedAutomatonConfig getCtrl();
}
