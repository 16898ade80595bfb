/*
 * Disturbance view for the JGraph editor: it hands its CDisturbance controller to
 * PExternalForceJGraph and adds no behaviour of its own.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CDisturbance;
import fr.quabemex.trophicnetwork.gui.ecosystem.PExternalForce;

public class PDisturbanceJGraph extends PExternalForceJGraph implements PExternalForce {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -6783308066246109007L;

	public PDisturbanceJGraph(CDisturbance ctrl) {
		super(ctrl);
	}

}
