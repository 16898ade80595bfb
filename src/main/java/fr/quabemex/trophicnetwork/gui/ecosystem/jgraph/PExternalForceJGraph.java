/*
 * Graph cell for an external force; it adds nothing of its own, so its look, single port and
 * attribute updates all come from PSpeciesBaseJGraph.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CCommon;
import fr.quabemex.trophicnetwork.gui.ecosystem.PExternalForce;

/**
 * Il s'agit de la vue d'une facteur extérieur.
 */
public class PExternalForceJGraph extends PSpeciesBaseJGraph implements
        PExternalForce {

    /**
     * UID.
     */
    private static final long serialVersionUID = 6962853560089068298L;

    public PExternalForceJGraph(final CCommon ctrl) {
        super(ctrl);
    }

}
