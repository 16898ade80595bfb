package fr.quabemex.trophicnetwork;

import fr.quabemex.trophicnetwork.ctrl.application.impl.CApplicationImpl;
import fr.quabemex.trophicnetwork.gui.application.swing.PFactorySwing;
import fr.quabemex.trophicnetwork.gui.ecosystem.jgraph.PEcoSystemFactoryJGraph;

/**
 * Entry point of the application. The MVC structure is given by the construct
 * CApplicationImpl(Factory) based on interfaces. Factory is used by the
 * control to create the view and presentation instances. (based on Abstract
 * Factory pattern)
 * 
 * Therefore applications view and control are controlled separately.
 */
public class Application {

	/**
	 * Builds the whole application in one constructor call; main keeps no reference, so the Swing
	 * side created through the factory is what keeps the program running.
	 */
	public static void main(String args[]) {
		// Create the application thanks to a Swing factory and to a JGraph
		// implementation for the presentation layer of the EcoSystem
		new CApplicationImpl(new PFactorySwing(PEcoSystemFactoryJGraph
				.getInstance()));
	}
}
