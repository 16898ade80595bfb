/*
 * Shows the editor for an external force's custom timed automaton, built through a core factory
 * paired with a JGraph presentation factory. On first use the automaton is created under the
 * force's id and stored back in the force, so later editors reuse it. It is then bound to the
 * ecosystem and the force, its locations are arranged, and its presentation panel fills the
 * centre.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CExternalForce;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomatonFactory;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl.CTimedAutomatonFactoryCore;
import fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph.PTimedAutomatonFactoryJGraph;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * editor to manage custom External Action to modified the ecosystem
 * 
 */
public class CustomAutomatonEditorSwing extends JPanel {


	/**
	 * generated serial ID
	 */
	private static final long serialVersionUID = -5404056227992641936L;

	public CustomAutomatonEditorSwing(final CEcoSystem ecosystem,final CExternalForce ef) throws IllegalArgumentException{
		if(ecosystem==null||ef==null)
			throw new IllegalArgumentException("Can not initiate without valide element");
		CTimedAutomatonFactory factory = new CTimedAutomatonFactoryCore(new PTimedAutomatonFactoryJGraph());
		
		CTimedAutomaton customAutomaton = (CTimedAutomaton)ef.getCustomAutomaton();
		if(customAutomaton==null){
			customAutomaton = (CTimedAutomaton)factory.newTimedAutomaton(ef.getId());
			ef.setCustomAutomaton(customAutomaton);
		}
		customAutomaton.setEcoSystem(ecosystem,ef);
		customAutomaton.arrangeLocation();
		
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());
		// getPresentation must return a JPanel, else this cast throws ClassCastException.
		add((JPanel)customAutomaton.getPresentation(),BorderLayout.CENTER);
	}

}
