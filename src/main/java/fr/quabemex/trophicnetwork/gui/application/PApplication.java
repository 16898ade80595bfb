package fr.quabemex.trophicnetwork.gui.application;

import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystem;
import fr.quabemex.trophicnetwork.gui.query.PQueryLauncher;

import javax.swing.filechooser.FileFilter;

/**
 * Interface of the representation of the application
 * 
 * 
 */
public interface PApplication {

	/**
	 * asks the user a filename for a file to load
	 * 
	 * @param filter the filter to apply on displayed files
	 * @return the file's path, null if the user canceled the choice
	 */
	public String askOpenFileName(FileFilter filter);

	/**
	 * asks the user a filename for a file to save
	 * 
	 * @param filter the filter to apply on displayed files
	 * @return the file's path, null if the user canceled the choice
	 */
	public String askSaveFileName(FileFilter filter);

	/**
	 * displays a warning message
	 * 
	 * @param message the message to display
	 * @param offer true if the exception should offer to continue
	 * @return true if the user wants to continue on exception
	 */
	public boolean displayWarningMessage(String message, boolean offer);

	/**
	 * displays a confirm message, with yes/no or ok/cancel answers
	 * 
	 * @param message the message to display
	 * @param optionType the type of options. To get the possible values, call
	 *            <code>JOptionPane.class.getFields()</code>. Not all options are
	 *            supported, only :
	 *            <ul>
	 *            <li><code>JOptionPane.YES_NO_OPTION</code></li>
	 *            <li><code>JOptionPane.OK_CANCEL_OPTION</code></li>
	 *            <li>default behaviour gives the
	 *            <code>JOptionPane.YES_NO_OPTION</code></li>
	 *            </ul>
	 * @return the returned value, either <code>JOptionPane.YES_OPTION</code> (
	 *         <code>JOptionPane.OK_OPTION</code>), <code>JOptionPane.NO_OPTION</code>
	 *         or <code>JOptionPane.CANCEL_OPTION</code>
	 */
	public int displayConfirmMessage(String message, int optionType);

	/**
	 * displays a generation report
	 * 
	 * @param functional stacktrace, or null if generation has been succeeded
	 * @param technical stacktrace, or null if generation has been succeeded
	 */
	public void displayGenerationReport(String functional, String technical);

	/**
	 * displays the parameter dialog
	 */
	public void displayParameterDialog();

	/**
	 * displays the dialog to choose a population when exporting
	 * 
	 * @param populations the list of the ecosystem's populations
	 * @return the index of the chosen population, or a negative value if the
	 *         user canceled the choice
	 */
	public int chooseSpecies(String[] populations);

	/**
	 * turns the gui to editor status
	 */
	public void turnToEditor();

	/**
	 * turns the gui to query status, with a launcher representation
	 */
	public void turnToQuery();

	/**
	 * sets the representation of the ecosystem
	 * 
	 * @param ecosystem the new ecosystem
	 */
	public void setPEcosystem(PEcoSystem ecosystem);

	/**
	 * sets the representation of the query launcher
	 * 
	 * @param launcher the new query launcher
	 */
	public void setPQueryLauncher(PQueryLauncher launcher);

	/**
	 * sets the title of the application
	 * 
	 * @param title the title
	 */
	public void setTitle(String title);

	/**
	 * sets cursor status to waiting
	 */
	public void setBusyCursor();

	/**
	 * sets cursor status to normal
	 */
	public void setNormalCursor();

}
