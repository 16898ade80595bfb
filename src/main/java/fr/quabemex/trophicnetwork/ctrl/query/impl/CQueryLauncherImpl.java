package fr.quabemex.trophicnetwork.ctrl.query.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.query.QueryLauncher;
import fr.quabemex.trophicnetwork.core.query.impl.QueryUPPAALImpl;
import fr.quabemex.trophicnetwork.core.query.result.QueryResult;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultAlways;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultNever;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultPrinter;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultSynthesis;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultTimedReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichDate;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichStates;
import fr.quabemex.trophicnetwork.core.query.result.impl.QueryResultFactoryImpl;
import fr.quabemex.trophicnetwork.core.query.result.impl.QueryResultTextPrinter;
import fr.quabemex.trophicnetwork.core.query.result.impl.QueryResultXMLAlgoFactory;
import fr.quabemex.trophicnetwork.core.query.result.impl.SaveLoadQueryResultXML;
import fr.quabemex.trophicnetwork.core.query.source.QuerySource;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceAlways;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceNever;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourcePrinter;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceReachable;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceSynthesis;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceTimedReachable;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichDate;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichStates;
import fr.quabemex.trophicnetwork.core.query.source.impl.QuerySourceFactoryImpl;
import fr.quabemex.trophicnetwork.core.query.source.impl.QuerySourceTextPrinter;
import fr.quabemex.trophicnetwork.core.query.source.impl.QuerySourceXMLAlgoFactory;
import fr.quabemex.trophicnetwork.core.query.source.impl.SaveLoadQuerySourceXML;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;
import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher;
import fr.quabemex.trophicnetwork.ctrl.query.CSpeciesStateSelector;
import fr.quabemex.trophicnetwork.gui.application.PFactory;
import fr.quabemex.trophicnetwork.gui.query.PQueryLauncher;
import fr.quabemex.trophicnetwork.util.impl.ListMap;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Controller that manages the queries
 */
public class CQueryLauncherImpl implements CQueryLauncher {

	private PQueryLauncher presentation;
	private final QueryLauncher query;
	private final CApplication application;

	private EcoSystem ecosystem;
	private String automaton;

	private boolean batch;
	private List<QuerySource<?, ?>> queryBatch;
	private final QuerySourcePrinter queryBatchPrinter;
	private final QuerySourceFactory querySourceFactory;
	private List<QueryResult<?, ?, ?>> queryResultList;
	private final QueryResultTextPrinter printer = new QueryResultTextPrinter(
			QueryResultXMLAlgoFactory.getInstance());
	private int currentBatchIndex;

	private boolean queryModified;

	/**
	 * Instantiates a new query launcher controller
	 * 
	 * @param application
	 *            the application controller
	 * @param pFactory
	 *            the interface factory
	 */
	public CQueryLauncherImpl(CApplication application, PFactory pFactory) {
		if (pFactory != null) {
			presentation = pFactory.newPQueryLauncher(this);
		}
		this.application = application;
		this.query = new QueryUPPAALImpl(QueryResultFactoryImpl.getInstance());
		this.query.addProgressListener(new ProgressChangeListener());
		queryBatch = new ArrayList<>();
		queryBatchPrinter = new QuerySourceTextPrinter(
				QuerySourceXMLAlgoFactory.getInstance());
		currentBatchIndex = 0;
		batch = false;
		querySourceFactory = QuerySourceFactoryImpl.getInstance();
		queryResultList = new ArrayList<>();
		queryModified = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * getPresentation()
	 */
	@Override
	public PQueryLauncher getPresentation() {
		return presentation;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#cancelAll()
	 */
	@Override
	public void cancelAll() {
		if (query != null) {
			batch = false;
			query.stop();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#cancelOne()
	 */
	@Override
	public void cancelOne() {
		if (query != null) {
			query.stop();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * setVerifytaPath(java.lang.String)
	 */
	@Override
	public void setVerifytaPath(String path) {
		if (query != null) {
			query.setVerifierPath(path);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * setNBProcess(int)
	 */
	@Override
	public void setNBProcess(int nbProcess) {
		query.setNBProcess(nbProcess);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * getNBProcess()
	 */
	@Override
	public int getNBProcess() {
		return query.getNBProcess();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * getMaxNBProcess()
	 */
	@Override
	public int getMaxNBProcess() {
		return query.getMaxNBProcess();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * launchAlwaysQuery(java.util.Collection)
	 */
	@Override
	public void launchAlwaysQuery(Collection<CSpeciesStateSelector> species) {
		// Nothing happens unless an ecosystem and an automaton have been set through setEcoSystem.
		if (ecosystem != null && automaton != null && species != null) {
			Map<Species, Set<SpeciesState>> states = new ListMap<>();
			for (CSpeciesStateSelector s : species) {
				Set<SpeciesState> stateSet = s.getSelectedState();
				// Species with no selected state are left out, so the map may be empty when
				// nothing is selected.
				if (stateSet.size() > 0) {
					states.put(s.getSpecies(), stateSet);
				}
			}
			launchAlwaysQuery(states);
		}
	}

	/**
	 * Runs an Always query on a new thread; used both by the public launcher and by launchBatch,
	 * so it does not check ecosystem or automaton.
	 */
	private void launchAlwaysQuery(final Map<Species, Set<SpeciesState>> states) {
		// The verification runs off the caller's thread. The worker calls waitProgressBarStart
		// before anything else, while the caller calls startProgressBar after start(), so the
		// presentation has to accept these two calls in either order.
		Thread thread = new Thread() {
			@Override
			public void run() {
				presentation.waitProgressBarStart();
				QueryResultAlways res = null;
				try {
					res = query.queryAlways(ecosystem, automaton, states);
					if (res != null) { // add to the list of query results
						appendQueryResultList(res);
					}
				} catch (Exception e) {
					// In batch mode errors are swallowed, so a failing item neither stops the
					// batch nor reports anything; only the progress bar is stopped.
					if (!batch) { // no batch then show the error message
						presentation.displayErrorMessage(e.getMessage());
					}
				}
				presentation.stopProgressBar();
				if (!batch) {
					// A result with a null getResult is neither stored (see appendQueryResultList)
					// nor displayed.
					if (res != null && res.getResult() != null) {
						presentation.displayResult(res);
					}
				} else {
					// stop batch if the last one
					if (currentBatchIndex == queryBatch.size() - 1) {
						batch = false;
					}
				}
			}
		};
		thread.start();
		if (batch) {
			// Batch progress is shown as item number out of total, 1-based: for the first of 4
			// queries this is (1, 4). (0, 0) is used for a single query.
			presentation.startProgressBar(currentBatchIndex + 1,
					queryBatch.size());
		} else {
			presentation.startProgressBar(0, 0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * launchNeverQuery(java.util.Collection)
	 */
	@Override
	public void launchNeverQuery(Collection<CSpeciesStateSelector> species) {
		if (ecosystem != null && automaton != null && species != null) {
			Map<Species, Set<SpeciesState>> states = new ListMap<>();
			for (CSpeciesStateSelector s : species) {
				Set<SpeciesState> stateSet = s.getSelectedState();
				if (stateSet.size() > 0) {
					states.put(s.getSpecies(), stateSet);
				}
			}
			launchNeverQuery(states);
		}
	}

	/**
	 * Same thread and progress protocol as launchAlwaysQuery, for a Never query.
	 */
	private void launchNeverQuery(final Map<Species, Set<SpeciesState>> states) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				presentation.waitProgressBarStart();
				QueryResultNever res = null;
				try {
					res = query.queryNever(ecosystem, automaton, states);
					if (res != null) { // add to the list of query results
						appendQueryResultList(res);
					}
				} catch (Exception e) {
					if (!batch) { // no batch then show the error message
						presentation.displayErrorMessage(e.getMessage());
					}
				}
				presentation.stopProgressBar();
				if (!batch) {
					if (res != null && res.getResult() != null) {
						presentation.displayResult(res);
					}
				} else {
					// stop batch if the last one
					if (currentBatchIndex == queryBatch.size() - 1) {
						batch = false;
					}
				}
			}
		};
		thread.start();
		if (batch) {
			presentation.startProgressBar(currentBatchIndex + 1,
					queryBatch.size());
		} else {
			presentation.startProgressBar(0, 0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * launchReachableQuery(java.util.Collection)
	 */
	@Override
	public void launchReachableQuery(Collection<CSpeciesStateSelector> species) {
		if (ecosystem != null && automaton != null && species != null) {
			Map<Species, Set<SpeciesState>> states = new ListMap<>();
			for (CSpeciesStateSelector s : species) {
				Set<SpeciesState> stateSet = s.getSelectedState();
				if (stateSet.size() > 0) {
					states.put(s.getSpecies(), stateSet);
				}
			}
			launchMaybeQuery(states);
		}
	}

	/**
	 * Same thread and progress protocol as launchAlwaysQuery, for a Reachable query.
	 */
	private void launchMaybeQuery(final Map<Species, Set<SpeciesState>> states) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				presentation.waitProgressBarStart();
				QueryResultReachable res = null;
				try {
					res = query.queryReachable(ecosystem, automaton, states);
					if (res != null) { // add to the list of query results
						appendQueryResultList(res);
					}
				} catch (Exception e) {
					if (!batch) { // no batch then show the error message
						presentation.displayErrorMessage(e.getMessage());
					}
				}
				presentation.stopProgressBar();
				if (!batch) {
					if (res != null && res.getResult() != null) {
						presentation.displayResult(res);
					}
				} else {
					// stop batch if the last one
					if (currentBatchIndex == queryBatch.size() - 1) {
						batch = false;
					}
				}
			}
		};
		thread.start();
		if (batch) {
			presentation.startProgressBar(currentBatchIndex + 1,
					queryBatch.size());
		} else {
			presentation.startProgressBar(0, 0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * launchTimedReachableQuery(java.util.Collection, int)
	 */
	@Override
	public void launchTimedReachableQuery(
			Collection<CSpeciesStateSelector> species, int time) {
		// The time must lie in [0, ecosystem.getTimeLimit()]; any other value launches nothing and
		// reports nothing.
		if (ecosystem != null && automaton != null && species != null && time >= 0
				&& time <= ecosystem.getTimeLimit()) {
			Map<Species, Set<SpeciesState>> states = new ListMap<>();
			for (CSpeciesStateSelector s : species) {
				Set<SpeciesState> stateSet = s.getSelectedState();
				if (stateSet.size() > 0) {
					states.put(s.getSpecies(), stateSet);
				}
			}
			launchTimedReachableQuery(states, time);
		}
	}

	/**
	 * Same thread and progress protocol as launchAlwaysQuery, with the target time passed on to
	 * queryTimedReachable.
	 */
	private void launchTimedReachableQuery(
			final Map<Species, Set<SpeciesState>> states, final int time) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				presentation.waitProgressBarStart();
				QueryResultTimedReachable res = null;
				try {
					res = query.queryTimedReachable(ecosystem, automaton,
							states, time, true, false, null);
					if (res != null) { // add to the list of query results
						appendQueryResultList(res);
					}
				} catch (Exception e) {
					if (!batch) { // no batch then show the error message
						presentation.displayErrorMessage(e.getMessage());
					}
				}
				presentation.stopProgressBar();
				if (!batch) {
					if (res != null && res.getResult() != null) {
						presentation.displayResult(res);
					}
				} else {
					// stop batch if the last one
					if (currentBatchIndex == queryBatch.size() - 1) {
						batch = false;
					}
				}
			}
		};
		thread.start();
		if (batch) {
			presentation.startProgressBar(currentBatchIndex + 1,
					queryBatch.size());
		} else {
			presentation.startProgressBar(0, 0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * launchWhichDateQuery(java.util.Collection)
	 */
	@Override
	public void launchWhichDateQuery(Collection<CSpeciesStateSelector> species) {
		if (ecosystem != null && automaton != null && species != null) {
			Map<Species, Set<SpeciesState>> states = new ListMap<>();
			for (CSpeciesStateSelector s : species) {
				Set<SpeciesState> stateSet = s.getSelectedState();
				if (stateSet.size() > 0) {
					states.put(s.getSpecies(), stateSet);
				}
			}
			launchWhichDateQuery(states);
		}
	}

	/**
	 * Same thread and progress protocol as launchAlwaysQuery, for a WhichDate query.
	 */
	private void launchWhichDateQuery(
			final Map<Species, Set<SpeciesState>> states) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				presentation.waitProgressBarStart();
				QueryResultWhichDate res = null;
				try {
					res = query.queryWhichDate(ecosystem, automaton, states);
					if (res != null) { // add to the list of query results
						appendQueryResultList(res);
					}
				} catch (Exception e) {
					if (!batch) { // no batch then show the error message
						presentation.displayErrorMessage(e.getMessage());
					}
				}
				presentation.stopProgressBar();
				if (!batch) {
					if (res != null && res.getResult() != null) {
						presentation.displayResult(res);
					}
				} else {
					// stop batch if the last one
					if (currentBatchIndex == queryBatch.size() - 1) {
						batch = false;
					}
				}
			}
		};
		thread.start();
		if (batch) {
			presentation.startProgressBar(currentBatchIndex + 1,
					queryBatch.size());
		} else {
			presentation.startProgressBar(0, 0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * launchWhichStatesQuery(int)
	 */
	@Override
	public void launchWhichStatesQuery(final int time) {
		// The same time range as the timed reachable query applies; the thread code is inlined
		// here instead of a private helper.
		if (ecosystem != null && automaton != null && time >= 0 && time <= ecosystem.getTimeLimit()) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					presentation.waitProgressBarStart();
					QueryResultWhichStates res = null;
					try {
						res = query.queryWhichStates(ecosystem, automaton, time);
						if (res != null) { // add to the list of query results
							appendQueryResultList(res);
						}
					} catch (Exception e) {
						if (!batch) { // no batch then show the error message
							presentation.displayErrorMessage(e.getMessage());
						}
					}
					presentation.stopProgressBar();
					if (!batch) {
						if (res != null && res.getResult() != null) {
							presentation.displayResult(res);
						}
					} else {
						// stop batch if the last one
						if (currentBatchIndex == queryBatch.size() - 1) {
							batch = false;
						}
					}
				}
			};
			thread.start();
			if (batch) {
				presentation.startProgressBar(currentBatchIndex + 1,
						queryBatch.size());
			} else {
				presentation.startProgressBar(0, 0);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#launchSynthesis
	 * ()
	 */
	@Override
	public void launchSynthesis() {
		// Runs on a worker thread with the same progress and batch handling as the other
		// launchers.
		if (ecosystem != null && automaton != null) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					presentation.waitProgressBarStart();
					QueryResultSynthesis res = null;
					try {
						res = query.generateSynthesis(ecosystem, automaton);
						if (res != null) { // add to the list of query results
							appendQueryResultList(res);
						}
					} catch (Exception e) {
						if (!batch) { // no batch then show the error message
							presentation.displayErrorMessage(e.getMessage());
						}
					}
					presentation.stopProgressBar();
					if (!batch) {
						if (res != null && res.getResult() != null) {
							presentation.displayResult(res);
						}
					} else {
						// stop batch if the last one
						if (currentBatchIndex == queryBatch.size() - 1) {
							batch = false;
						}
					}
				}
			};
			thread.start();
			if (batch) {
				presentation.startProgressBar(currentBatchIndex + 1,
						queryBatch.size());
			} else {
				presentation.startProgressBar(0, 0);
			}
		}
	}

	/**
	 * Relays progress events from the query engine to the progress bar. They may arrive on a
	 * worker thread, and nothing is shown when there is no presentation.
	 */
	private class ProgressChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			if (presentation != null) {
				presentation.setProgressBar(query.getProgress(),
						query.getRestTime());
			}
		}
	}

	// ***************** now the query batch functions *****************

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * insertAlwaysBatch(java.util.Collection)
	 */
	@Override
	public void insertAlwaysBatch(Collection<CSpeciesStateSelector> species) {
		// first extract the states
		Map<Species, Set<SpeciesState>> states = new ListMap<>();
		// There is no null check here, unlike in the launchers, so a null collection throws.
		for (CSpeciesStateSelector s : species) {
			Set<SpeciesState> stateSet = s.getSelectedState();
			if (stateSet.size() > 0) {
				states.put(s.getSpecies(), stateSet);
			}
		}
		// create the Always query
		QuerySourceAlways query = querySourceFactory.newQueryAlways();
		// The second data slot is unused for this query type.
		query.setData(states, null);
		// insert into the batch
		insertBatch(query);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * insertReachableBatch(java.util.Collection)
	 */
	@Override
	public void insertReachableBatch(Collection<CSpeciesStateSelector> species) {
		// first extract the states
		Map<Species, Set<SpeciesState>> states = new ListMap<>();
		for (CSpeciesStateSelector s : species) {
			Set<SpeciesState> stateSet = s.getSelectedState();
			if (stateSet.size() > 0) {
				states.put(s.getSpecies(), stateSet);
			}
		}
		// create the Reachable query
		QuerySourceReachable query = querySourceFactory.newQueryReachable();
		query.setData(states, null);
		// insert into the batch
		insertBatch(query);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * insertNeverBatch(java.util.Collection)
	 */
	@Override
	public void insertNeverBatch(Collection<CSpeciesStateSelector> species) {
		// first extract the states
		Map<Species, Set<SpeciesState>> states = new ListMap<>();
		for (CSpeciesStateSelector s : species) {
			Set<SpeciesState> stateSet = s.getSelectedState();
			if (stateSet.size() > 0) {
				states.put(s.getSpecies(), stateSet);
			}
		}
		// create the Never query
		QuerySourceNever query = querySourceFactory.newQueryNever();
		query.setData(states, null);
		// insert into the batch
		insertBatch(query);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * insertTimedReachableBatch(java.util.Collection, int)
	 */
	@Override
	public void insertTimedReachableBatch(
			Collection<CSpeciesStateSelector> species, int time) {
		// first extract the states
		Map<Species, Set<SpeciesState>> states = new ListMap<>();
		for (CSpeciesStateSelector s : species) {
			Set<SpeciesState> stateSet = s.getSelectedState();
			if (stateSet.size() > 0) {
				states.put(s.getSpecies(), stateSet);
			}
		}
		// create the TimedReachable query
		QuerySourceTimedReachable query = querySourceFactory
				.newQueryTimedReachable();
		// The time is stored unchecked; it is only checked against the time limit when the batch
		// runs.
		query.setData(states, time);
		// insert into the batch
		insertBatch(query);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * insertWhichDateBatch(java.util.Collection)
	 */
	@Override
	public void insertWhichDateBatch(Collection<CSpeciesStateSelector> species) {
		// first extract the states
		Map<Species, Set<SpeciesState>> states = new ListMap<>();
		for (CSpeciesStateSelector s : species) {
			Set<SpeciesState> stateSet = s.getSelectedState();
			if (stateSet.size() > 0) {
				states.put(s.getSpecies(), stateSet);
			}
		}
		// create the WhichDate query
		QuerySourceWhichDate query = querySourceFactory.newQueryWhichDate();
		query.setData(states, null);
		// insert into the batch
		insertBatch(query);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * insertWhichStateBatch(int)
	 */
	@Override
	public void insertWhichStateBatch(int time) {
		// create the WhichState query
		QuerySourceWhichStates query = querySourceFactory.newQueryWhichState();
		// The time goes in the first data slot here, and launchBatch reads it with getData1.
		query.setData(time, null);
		// insert into the batch
		insertBatch(query);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * insertSynthesisBatch()
	 */
	@Override
	public void insertSynthesisBatch() {
		// create the Synthesis query
		QuerySourceSynthesis query = querySourceFactory.newQuerySynthesis();
		// insert into the batch
		insertBatch(query);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#launchBatch
	 * ()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void launchBatch() {
		// Set the flag first: every launched worker reads it to decide whether to show errors and
		// results, and cancelAll clears it, which stops this loop from starting further queries.
		if (queryBatch.size() > 0) { // something to execute
			batch = true;
			// The field is -1 until the loop selects the first item. The batch list reports each
			// selection back through selectBatchItem, so while a query runs the field holds its
			// place, which its progress dialog shows and its worker's "last one" test reads.
			this.currentBatchIndex = -1;

			// each query in the batch is started in turn, with the loop's
			// own index
			for (int currentBatchIndex = 0; currentBatchIndex < queryBatch.size(); currentBatchIndex++) {
				QuerySource<?, ?> query = queryBatch.get(currentBatchIndex);
				// Each launch returns only when its query has ended, since the progress dialog
				// that it opens is modal, so the queries run one after the other; this check
				// stops the batch once cancelAll has cleared the flag.
				if (batch) { // continue executing queries
					if (presentation != null) {
						presentation.setSelectedBatchItem(currentBatchIndex);
					}
					switch (query.getQueryType()) {
					case ALWAYS:
						// The cast relies on getQueryType matching the concrete class built by
						// querySourceFactory or the XML loader.
						QuerySourceAlways alwaysQuery = (QuerySourceAlways) query;
						launchAlwaysQuery(alwaysQuery.getData1());
						break;
					case NEVER:
						QuerySourceNever neverQuery = (QuerySourceNever) query;
						launchNeverQuery(neverQuery.getData1());
						break;
					case REACHABLE:
						QuerySourceReachable reachableQuery = (QuerySourceReachable) query;
						launchMaybeQuery(reachableQuery.getData1());
						break;
					case TIMED_REACHABLE:
						QuerySourceTimedReachable timedReachableQuery = (QuerySourceTimedReachable) query;
						launchTimedReachableQuery(timedReachableQuery.getData1(),
								timedReachableQuery.getData2());
						break;
					case WHICH_DATE:
						QuerySourceWhichDate whichDateQuery = (QuerySourceWhichDate) query;
						launchWhichDateQuery(whichDateQuery.getData1());
						break;
					case WHICH_STATE:
						QuerySourceWhichStates whichStatesQuery = (QuerySourceWhichStates) query;
						// The public method is called here, so the time is checked against the
						// current ecosystem's time limit; a value out of range starts no thread
						// and the item is silently skipped.
						launchWhichStatesQuery(whichStatesQuery.getData1());
						break;
					case SYNTHESIS:
						// Uses the public entry point, which does nothing when no ecosystem or
						// automaton is set.
						launchSynthesis();
						break;
					// An unknown query type is skipped without any message.
					default:
						break;
					}
				} else {
					break; // get out of the 'for' loop
				}
			}
			// Every query has ended; the selection is left on the last item.
			this.currentBatchIndex = queryBatch.size() - 1;
			if (presentation != null) {
				presentation.setSelectedBatchItem(this.currentBatchIndex);
			}
		}
	}

	/**
	 * Inserts a query into the QueryBatch at the next position to the current
	 * one
	 * 
	 * @param query
	 *            the query to insert
	 */
	private void insertBatch(QuerySource<?, ?> query) {
		// The new item becomes the current one, so repeated inserts build the batch in order after
		// the current selection.
		if (queryBatch.size() == 0) { // first one
			queryBatch.add(query);
			currentBatchIndex = 0;
		} else {
			// check range
			if (currentBatchIndex < 0) {
				currentBatchIndex = 0;
			} else if (currentBatchIndex >= queryBatch.size()) {
				currentBatchIndex = queryBatch.size() - 1;
			}
			// add at the next position
			currentBatchIndex++;
			queryBatch.add(currentBatchIndex, query);
		}
		setQueryModified(); // the query set has been modified
		refreshBatch();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * moveBatchItemDown()
	 */
	@Override
	public void moveBatchItemDown() {
		// The selection moves with the item, so repeated calls keep pushing the same query down.
		if (queryBatch.size() > 1 && currentBatchIndex >= 0
				&& currentBatchIndex < queryBatch.size() - 1) {
			// make sure that it is not the last one
			QuerySource<?, ?> query = queryBatch.remove(currentBatchIndex);
			currentBatchIndex++;
			queryBatch.add(currentBatchIndex, query);
			setQueryModified(); // the query set has been modified
			refreshBatch();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * moveBatchItemUp()
	 */
	@Override
	public void moveBatchItemUp() {
		// Index 0 is rejected so the item is never moved to -1.
		if (queryBatch.size() > 1 && currentBatchIndex > 0
				&& currentBatchIndex < queryBatch.size()) {
			// make sure that it is not the first one
			QuerySource<?, ?> query = queryBatch.remove(currentBatchIndex);
			currentBatchIndex--;
			queryBatch.add(currentBatchIndex, query);
			setQueryModified(); // the query set has been modified
			refreshBatch();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * removeBatchItem()
	 */
	@Override
	public void removeBatchItem() {
		if (queryBatch.size() > 0 && currentBatchIndex >= 0
				&& currentBatchIndex < queryBatch.size()) {
			queryBatch.remove(currentBatchIndex);
			// When the last item is removed the selection moves to the new last one, or to -1 if
			// the list is now empty.
			if (currentBatchIndex >= queryBatch.size()) {
				currentBatchIndex = queryBatch.size() - 1;
			}
			setQueryModified(); // the query set has been modified
			refreshBatch();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * clearBatchItem()
	 */
	@Override
	public void clearBatchItem() {
		queryBatch.clear();
		// Reset to 0 even though the list is empty; insertBatch handles the empty list on its own.
		currentBatchIndex = 0;
		setQueryModified(); // the query set has been modified
		refreshBatch();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * selectBatchItem(int)
	 */
	@Override
	public void selectBatchItem(int index) {
		// An out-of-range index is ignored and the selection is kept.
		if (index >= 0 && index < queryBatch.size()) {
			currentBatchIndex = index;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#refreshBatch
	 * ()
	 */
	@Override
	public void refreshBatch() {
		if (presentation != null) {
			String[] batchItems = new String[queryBatch.size()];
			for (int i = 0; i < queryBatch.size(); i++) {
				batchItems[i] = queryBatch.get(i).print(queryBatchPrinter);
			}
			presentation.setBatchList(batchItems);
			presentation.setSelectedBatchItem(currentBatchIndex);
		}
	}

	// ********************** now handling the batch loading/saving **************

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * loadQueryResult(java.lang.String)
	 */
	@Override
	public void loadQueryResult(String filename) {
		List<QueryResult<?, ?, ?>> newQueryList = SaveLoadQueryResultXML.load(
				filename, QueryResultFactoryImpl.getInstance());
		// if no error then save to the current list
		if (newQueryList != null) {
			queryResultList = newQueryList;
			refreshQueryResult(); // refresh the result list
			clearQueryModified(); // the loaded queries have not been modified
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * saveQueryResult(java.lang.String)
	 */
	@Override
	public boolean saveQueryResult(String filename) {
		// The saver returns 0 on success; only a success clears the modified flag.
		if (SaveLoadQueryResultXML.save(queryResultList, filename) == IOAlgoUtilities.OK) {
			clearQueryModified(); // the saved queries have not been modified
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * exportQueryResultXML(java.lang.String)
	 */
	@Override
	public boolean exportQueryResultXML(String filename) {
		// Unlike saveQueryResult, an export leaves the modified flag as it is.
		if (SaveLoadQueryResultXML.save(queryResultList, filename) == IOAlgoUtilities.OK) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * exportQueryResultText(java.lang.String)
	 */
	@Override
	public boolean exportQueryResultText(String filename) {
		String newline = System.getProperty("line.separator");
		QueryResultPrinter textPrinter = new QueryResultTextPrinter(
				QueryResultXMLAlgoFactory.getInstance());
		// Results whose text print is null are left out of the export.
		String text = "";
		for (QueryResult<?, ?, ?> query : queryResultList) {
			String oneResult = query.print(textPrinter);
			if (oneResult != null) {
				text += oneResult + newline;
			}
		}
		// now save the text to the file
		try (FileOutputStream fos = new FileOutputStream(filename)) {
			// The stream is closed whether the write succeeds or not; every failure shows up only
			// as the false return. getBytes() uses the platform default charset.
			fos.write(text.getBytes());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#loadQueryBatch
	 * (java.lang.String,
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem)
	 */
	@Override
	public void loadQueryBatch(String filename, EcoSystem es) {
		List<QuerySource<?, ?>> newQueryList = SaveLoadQuerySourceXML.load(
				filename, querySourceFactory, es);
		// if no error then save to the current list
		if (newQueryList != null) {
			// Loading a batch does not change the modified flag, unlike loading results.
			queryBatch = newQueryList;
			// The selection goes to the last item, or to -1 when the loaded file is empty.
			currentBatchIndex = queryBatch.size() - 1;
			refreshBatch(); // refresh the batch
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#
	 * saveQueryBatch(java.lang.String)
	 */
	@Override
	public boolean saveQueryBatch(String filename) {
		if (SaveLoadQuerySourceXML.save(queryBatch, filename) == IOAlgoUtilities.OK) {
			clearQueryModified(); // the saved queries have not been modified
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#setEcoSystem
	 * (fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem,
	 * java.lang.String)
	 */
	@Override
	public void setEcoSystem(CEcoSystem ecosystem, String automatonFileName) {
		// The presentation is used without a null check here, so this needs a controller built
		// with a PFactory.
		if (ecosystem != null && automatonFileName != null) {
			// update the attributes
			this.ecosystem = ecosystem;
			this.automaton = automatonFileName;
			// retrieve the species from the ecosystem
			Collection<CSpeciesStateSelector> species = new ListSet<>();
			for (Species s : ecosystem.getSpecies()) {
				species.add(new CSpeciesStateSelectorImpl(s));
			}
			// presentation update
			presentation.setSpecies(species); // species selectors
			presentation.setTimeLimit(ecosystem.getTimeLimit());
			// Changing the ecosystem drops every earlier result and marks the queries as modified.
			clearQueryResult();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#hasQueryHistory
	 * ()
	 */
	@Override
	public boolean hasQueryHistory() {
		if (queryResultList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	// **************** file status ********

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#isQueryModified
	 * ()
	 */
	@Override
	public boolean isQueryModified() {
		return this.queryModified;
	}

	/*
	 * set the status of the queries to modified
	 */
	private void setQueryModified() {
		this.queryModified = true;
		// The window title is refreshed to show the modified state.
		application.setTitle();
	}

	/*
	 * set the status of the queries to not modified
	 */
	private void clearQueryModified() {
		this.queryModified = false;
		application.setTitle();
	}

	// **************** query result list ****************

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#redisplayQueryResult
	 * (int)
	 */
	@Override
	public void redisplayQueryResult(int index) {
		if (presentation != null && index >= 0
				&& index < queryResultList.size()) {
			presentation.displayResult(queryResultList.get(index));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher#clearQueryResult
	 * ()
	 */
	@Override
	public void clearQueryResult() {
		queryResultList.clear();
		refreshQueryResult();
		setQueryModified();
	}

	/**
	 * Appends a new QueryResult (to the end of the list)
	 * 
	 * @param query
	 *            the query result to append
	 */
	private void appendQueryResultList(QueryResult<?, ?, ?> query) {
		// Results with a null getResult are dropped. This is called from worker threads, and
		// queryResultList is not synchronized.
		if (query.getResult() != null) { // add only not empty results
			queryResultList.add(query);
			refreshQueryResult();
			setQueryModified();
		}
	}

	/**
	 * Refreshes the result list from the current data
	 */
	private void refreshQueryResult() {
		if (presentation != null) {
			String[] resultText = new String[queryResultList.size()];
			for (int index = 0; index < queryResultList.size(); index++) {
				// Reuses the single printer field, while the text export builds its own printer.
				resultText[index] = queryResultList.get(index).print(printer);
			}
			presentation.setResultList(resultText);
		}
	}

}
