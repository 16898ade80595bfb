package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CStock;
import fr.quabemex.trophicnetwork.gui.ecosystem.PExternalForce;

/**
 * Stock GUI implementation using jgraphx library.
 */
public class PStockJGraph extends PExternalForceJGraph implements PExternalForce {

    /** serialization id */
    private static final long serialVersionUID = 7648927253784219003L;

    /**
     * Create a new Stock presentation with jgraph library.
     * 
     * @param ctrl
     *            the Stock controller.
     */
    public PStockJGraph(final CStock ctrl) {
        super(ctrl);
    }

}
