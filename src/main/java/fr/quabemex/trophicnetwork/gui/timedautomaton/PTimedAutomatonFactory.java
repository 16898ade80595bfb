package fr.quabemex.trophicnetwork.gui.timedautomaton;

import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CEdge;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CLocation;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomatonConfig;

/**
 * The interface for the view factory
 */
public interface PTimedAutomatonFactory {

    /**
     * Factory method to create view for location
     * @param ctrl
     *            a controller
     * @return the view
     */
    PLocation newPLocation(CLocation ctrl);

    /**
     * Factory method to create view for edge
     * @param ctrl
     *            a controller
     * @param from
     *            the source location
     * @param to
     *            the target location
     * @return the view
     */
    PEdge newPEdge(CEdge ctrl, PLocation from, PLocation to);

    /**
     * Factory method to create view for a timed automaton
     * @param ctrl
     *            a controller
     * @return the view
     */
    PTimedAutomaton newPTimedAutomaton(CTimedAutomaton ctrl);

    /**
     * Factory method to create config view for a timed automaton
     * @param ctrl
     *            a controller
     * @return the view
     */
    PTimedAutomatonConfig newPTimedAutomatonConfig(CTimedAutomatonConfig ctrl);

}
