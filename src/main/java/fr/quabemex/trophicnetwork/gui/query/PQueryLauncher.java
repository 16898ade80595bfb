/*
 * Declares what a query-launching view must offer its controller: filling the species, time limit,
 * result and batch lists, showing results and errors, and a progress display with start, update
 * and stop calls plus a blocking wait until the display has started.
 */
package fr.quabemex.trophicnetwork.gui.query;

import fr.quabemex.trophicnetwork.core.query.result.QueryResult;
import fr.quabemex.trophicnetwork.ctrl.query.CSpeciesStateSelector;

import java.util.Collection;

public interface PQueryLauncher {

	public void setSpecies(Collection<CSpeciesStateSelector> species);
	
	public void setTimeLimit(int limit);
	
	public void setResultList(String[] list);
	
	public void startProgressBar(int batchProgress, int batchSize);

	public void setProgressBar(double progress, String restTime);
	
	public void stopProgressBar();
	
	public void waitProgressBarStart();
	
	public void displayResult(QueryResult<?,?,?> query);
	
	public void displayErrorMessage(String message);

	public void setBatchList(String[] list);
    
    public void setSelectedBatchItem(int index);
}
