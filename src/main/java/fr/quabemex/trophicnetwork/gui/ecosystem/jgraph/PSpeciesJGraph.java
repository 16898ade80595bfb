package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CCommon;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpecies;

/**
 * Species GUI implementation using jgraphx library.
 */
public class PSpeciesJGraph extends PSpeciesBaseJGraph implements PSpecies {

    /** serialization id */
    private static final long serialVersionUID = -9000472787813044386L;

    /**
     * Create a new Species presentation with jgraph library.
     * 
     * @param ctrl
     *            the Species controller.
     */
    public PSpeciesJGraph(final CCommon ctrl) {
        // All behaviour comes from the jgraph base class; this subclass only ties it to the
        // species presentation interface.
        super(ctrl);
    }

}
