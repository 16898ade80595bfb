/*
 * Creates the JGraph-backed views for locations, edges and timed automata from their controllers.
 * Edge views made here cast their end locations to JGraph cells and attach to their first child,
 * so locations passed to newPEdge should themselves come from newPLocation.
 */
package fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph;

import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CEdge;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CLocation;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomatonConfig;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PEdge;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PLocation;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomaton;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomatonConfig;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomatonFactory;

public class PTimedAutomatonFactoryJGraph implements PTimedAutomatonFactory {

    @Override
    public PEdge newPEdge(final CEdge ctrl, final PLocation from, final PLocation to) {
        // Arguments pass through unchanged; the edge connects to the ports of from and to as it is
        // built.
        return new PEdgeJGraph(ctrl, from, to);
    }

    @Override
    public PLocation newPLocation(final CLocation ctrl) {
        return new PLocationJGraph(ctrl);
    }

    @Override
    public PTimedAutomaton newPTimedAutomaton(final CTimedAutomaton ctrl) {
        return new PTimedAutomatonJGraph(ctrl);
    }

    @Override
    public PTimedAutomatonConfig newPTimedAutomatonConfig(final CTimedAutomatonConfig ctrl) {
        return null;
    }

}
