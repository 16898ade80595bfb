/*
 * Graph cell for a pressure, built from a CPressure controller; PPreyPredatorJGraph tests for this
 * type to draw the edges that point at it in dark blue.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CPressure;
import fr.quabemex.trophicnetwork.gui.ecosystem.PExternalForce;

/**
 * Il s'agit de la vue sur une pression-perturbation.
 */
public class PPressureJGraph extends PExternalForceJGraph implements
        PExternalForce {

    /**
     * UID.
     */
    private static final long serialVersionUID = 7620923983799549761L;

    public PPressureJGraph(final CPressure ctrl) {
        super(ctrl);
    }

}
