package fr.quabemex.trophicnetwork.gui.application;

import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystemFactory;
import fr.quabemex.trophicnetwork.gui.query.PQueryLauncher;

/**
 * Interface for the factory of the packages fr.quabemex.trophicnetwork.gui.*
 * 
 * 
 */
public interface PFactory {

	/**
	 * creates a new application representation
	 * 
	 * @param ctrl the controller of the application
	 * @return the new representation
	 */
	public PApplication newPApplication(CApplication ctrl);

	/**
	 * gets the factory of PEcoSystem
	 * 
	 * @return the factory
	 */
	public PEcoSystemFactory getPEcoSystemFactory();

	/**
	 * creates a new representation of the query launcher
	 * 
	 * @param ctrl the controller of the query launcher
	 * @return the new representation
	 */
	public PQueryLauncher newPQueryLauncher(CQueryLauncher ctrl);
	
	

}
