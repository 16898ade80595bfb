/*
 * Builds the Swing views for the application and the query launcher, each around the controller it
 * is given. It also hands out the ecosystem view factory it received at construction. Nothing is
 * cached, so each call to a new... method returns a fresh view.
 */
package fr.quabemex.trophicnetwork.gui.application.swing;

import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher;
import fr.quabemex.trophicnetwork.gui.application.PApplication;
import fr.quabemex.trophicnetwork.gui.application.PFactory;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystemFactory;
import fr.quabemex.trophicnetwork.gui.query.PQueryLauncher;
import fr.quabemex.trophicnetwork.gui.query.swing.PQueryLauncherSwing;

import java.security.InvalidParameterException;

/**
 * Implementation of the subclass of PFactory for Swing graphics
 * 
 * 
 */
public class PFactorySwing implements PFactory {

	private final PEcoSystemFactory pEcoSystemFactory;

	/**
	 * Constructor
	 * 
	 * @param the_PEcoSystemFactory the subfactory of PEcoSystem
	 * @throws InvalidParameterException on null subfactory
	 */
	public PFactorySwing(PEcoSystemFactory the_PEcoSystemFactory) throws InvalidParameterException {
		// Rejecting null here means getPEcoSystemFactory never returns null, as the field is final
		// and set only once.
		if (the_PEcoSystemFactory == null) {
			throw new InvalidParameterException();
		}
		this.pEcoSystemFactory = the_PEcoSystemFactory;
	}

	@Override
	public PEcoSystemFactory getPEcoSystemFactory() {
		return pEcoSystemFactory;
	}

	@Override
	public PApplication newPApplication(CApplication ctrl) {
		// Every call creates a separate view for the given controller.
		return new PApplicationSwing(ctrl);
	}

	@Override
	public PQueryLauncher newPQueryLauncher(CQueryLauncher ctrl) {
		return new PQueryLauncherSwing(ctrl);
	}

}
