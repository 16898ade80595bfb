package fr.quabemex.trophicnetwork.ctrl.query;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.gui.query.PQueryLauncher;

import java.util.Collection;

/**
 * Interface for sending the query work cases (one case is a batch of sub-works
 * which are query). Query process is in a different thread from the
 * GUI. A query can be canceled. The launcher maintains two lists of query
 * result: the current list and the history list<br/>
 * 
 */
public interface CQueryLauncher {
	/*************************************
	 * Get presentation
	 ****************************************/
	/**
	 * Get the presentation
	 * 
	 * @return Presentation
	 */
	public PQueryLauncher getPresentation();

	/****************************************
	 * Initialise query process
	 ****************************************/
	/**
	 * Initialise query process, check the validity of the UPPAAL path
	 * 
	 * @param path
	 *            UPPAAL path
	 */
	public void setVerifytaPath(String path);

	/**
	 * Set the number of available process
	 * 
	 * @param nbProcess
	 *            number of available process
	 */
	public void setNBProcess(int nbProcess);

	/**
	 * Get the number of available process of the query
	 * 
	 * @return number of available process of the query
	 */
	public int getNBProcess();

	/**
	 * Get the number of maximum allowed process of the query
	 * 
	 * @return number of maximum allowed process of the query
	 */
	public int getMaxNBProcess();

	/**
	 * Set the current ecosystem to the launcher
	 * 
	 * @param currentEcoSystem
	 *            ecosystem that is constructed
	 * @param currentEcoSystemFullPath
	 *            the full path of the constructed ecosystem
	 */
	public void setEcoSystem(CEcoSystem currentEcoSystem,
			String currentEcoSystemFullPath);

	/****************************************
	 * Query operations (add to and remove from queries)
	 ****************************************/
	/**
	 * Launch a random query (query for ALWAYS)
	 * 
	 * 
	 * @param speciesStatesSelectors List of required states
	 */
	public void launchAlwaysQuery(
			Collection<CSpeciesStateSelector> speciesStatesSelectors);

	/**
	 * Launch a query for a state which may be reachable
	 * 
	 * 
	 * @param speciesStatesSelectors List of required states
	 *            
	 *            Statevars should be specified in the example to respect the grammar
	 */
	public void launchReachableQuery(
			Collection<CSpeciesStateSelector> speciesStatesSelectors);

	
	/**
	 * Launch a query for a state which will never be reached
	 * 
	 * 
	 * @param speciesStatesSelectors List of required states
	 *            
	 *            Statevars should be specified in the example to respect the grammar
	 */
	public void launchNeverQuery(
			Collection<CSpeciesStateSelector> speciesStatesSelectors);

	/**
	 * Launch a query for a state which may be reachable, within time t
	 * 
	 * 
	 * @param speciesStatesSelectors List of required states
	 *            
	 *            Statevars should be specified in the example to respect the grammar
	 */
	public void launchTimedReachableQuery(
			Collection<CSpeciesStateSelector> speciesStatesSelectors, int time);

	/**
	 * Launch a query for a state which will be reached at some date close to the
	 * objective date
	 * 
	 * 
	 * @param speciesStatesSelectors List of required states
	 *            
	 *            Statevars should be specified in the example to respect the grammar
	 */
	public void launchWhichDateQuery(
			Collection<CSpeciesStateSelector> speciesStatesSelectors);

	/**
	 * Launch a query to find the states that have the closest capture
	 * rates to objective
	 * @param time
	 *            time point of the states to find
	 */
	public void launchWhichStatesQuery(int time);

	/**
	 * Starts a synthesis query right away; unlike the other launch methods it takes no selectors.
	 */
	public void launchSynthesis();
	
	/**
	 * Cancel all query work, clear the batch
	 */
	public void cancelAll();

	/**
	 * Cancel one query work in the batch
	 * 
	 */
	public void cancelOne();

	/**
	 * Refresh the batch on the presentation of the launcher
	 */
	public void refreshBatch();

	/*************************************
	 * Batch query operations
	 *************************************/
	/**
	 * Insert to batch a random query work (query for ALWAYS)
	 * 
	 * 
	 * @param speciesStatesSelectors List of required states
	 * 
	 * Statevars should be specified in the example to respect the grammar
	 */
	public void insertAlwaysBatch(
			Collection<CSpeciesStateSelector> speciesStatesSelectors);

	/**
	 * Insert to batch a query work for a state which may be reacheable
	 * 
	 * 
	 * @param speciesStatesSelectors List of required states
	 */
	public void insertReachableBatch(
			Collection<CSpeciesStateSelector> speciesStatesSelectors);
	
	/**
	 * Insert to batch a query work for a state which will never be reach
	 * 
	 * 
	 * @param speciesStatesSelectors List of required states
	 * Statevars should be specified in the example to respect the grammar
	 */
	public void insertNeverBatch(
			Collection<CSpeciesStateSelector> speciesStatesSelectors);

	/**
	 * Insert to batch a query work for a state which may be reachable, within time t
	 * 
	 * 
	 * @param speciesStatesSelectors List of required states
	 * Statevars should be specified in the example to respect the grammar
	 */
	public void insertTimedReachableBatch(
			Collection<CSpeciesStateSelector> speciesStatesSelectors, int time);

	/**
	 * Insert to batch a query work for a state which will be reached at some
	 * date close to the objective date
	 * 
	 * 
	 * @param speciesStatesSelectors List of required states
	 * Statevars should be specified in the example to respect the grammar
	 */
	public void insertWhichDateBatch(
			Collection<CSpeciesStateSelector> speciesStatesSelectors);

	/**
	 * Insert to batch a query work for finding the states whose capture rates are
	 * bounded with certain levels
	 * @param time
	 */
	public void insertWhichStateBatch(int time);

	/**
	 * Adds a synthesis work to the batch; like launchSynthesis it takes no parameters, so it
	 * depends only on the ecosystem set on the launcher.
	 */
	public void insertSynthesisBatch();
	/**
	 * Select the selected number of batch item in the available batch items
	 * 
	 * @param selectedBatchItemIndex
	 *            The number of batch items that you want to select
	 */
	public void selectBatchItem(int selectedBatchItemIndex);

	/**
	 * Move up the selected batch item, no effect if no batch item is selected
	 */
	public void moveBatchItemUp();

	/**
	 * Move down the selected batch item, no effect if no batch item is selected
	 */
	public void moveBatchItemDown();

	/**
	 * Remove the selected batch item from the current batch, no effect if none
	 * item is selected
	 */
	public void removeBatchItem();

	/**
	 * Clear the batch item list
	 */
	public void clearBatchItem();

	/**
	 * Execute the batch work
	 */
	public void launchBatch();

	/*************************************
	 * Query history operations
	 *************************************/
	/**
	 * Save the query result
	 * 
	 * @param fullFileName
	 *            File name
	 * @return true if success
	 */
	public boolean saveQueryResult(String fullFileName);

	/**
	 * Load query result
	 * 
	 * @param fullFileName
	 *            File name
	 * 
	 */
	public void loadQueryResult(String fullFileName);

	/**
	 * Save the query batch set
	 * 
	 * @param fullFileName
	 *            File name
	 * @return true if success
	 */
	public boolean saveQueryBatch(String fullFileName);

	/**
	 * Load query batch set
	 * 
	 * @param fullFileName
	 *            File name
	 */
	public void loadQueryBatch(String fullFileName, EcoSystem rootGraph);

	/**
	 * Export query result in XML
	 * 
	 * @param fullFileName
	 *            File name
	 * @return true if success
	 */
	public boolean exportQueryResultXML(String fullFileName);

	/**
	 * Export query result in text
	 * 
	 * @param fullFileName
	 *            File name
	 * @return ture if success
	 */
	public boolean exportQueryResultText(String fullFileName);

	/**
	 * Test if there exists query result history list
	 * 
	 * @return true if result history exists
	 */
	public boolean hasQueryHistory();

	/**
	 * Test if the query content
	 * 
	 * @return true if the content is modified
	 */
	public boolean isQueryModified();
	
	/**
	 * Redisplay a query
	 * @param queryIndex index of query
	 */
	public void redisplayQueryResult(int queryIndex);

	/**
	 * Clear query result
	 */
	public void clearQueryResult();
}
