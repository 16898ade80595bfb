/*
 * Runs model-checking questions about an ecosystem's timed automaton by launching an external
 * verifier process on a query file and reading its text verdicts. Each public query validates its
 * input, rewrites the automaton's time bound through modifyChronoLimit, builds a property from the
 * selected species states, writes it to a temp file, starts the verifier and parses the satisfied
 * or NOT line, plus a trace when asked. The composite queries (earliest date, stable states,
 * synthesis) fan out many timed reachability checks on worker threads. A counting slot mechanism
 * throttles those workers and merges their answers. A single stop flag, the list of live
 * processes, the slot count and a two-level progress counter with lock flags are shared by all
 * these paths, and stop kills every live process so waiting threads and parsers give up.
 */
package fr.quabemex.trophicnetwork.core.query.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.generator.impl.EcoSystemAutomatonGenerator;
import fr.quabemex.trophicnetwork.core.query.QueryLauncher;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultAlways;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultNever;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultSynthesis;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultTimedReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichDate;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichStates;
import fr.quabemex.trophicnetwork.core.query.result.impl.TraceUPPAAL;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.SaveLoadAutomatonUPPAAL;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.TimedAutomatonFactoryCore;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.util.impl.ListMap;
import fr.quabemex.trophicnetwork.util.impl.ListSet;
import fr.quabemex.trophicnetwork.util.impl.Time;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps one stop flag, one process list, one slot count and one progress state per instance, so
 * top-level queries started concurrently on the same instance would share all of them.
 */
public class QueryUPPAALImpl implements QueryLauncher {

	/**
	 * Messages are translated once when the class loads; they become the exception text or the
	 * error message stored in a result.
	 */
	private static final String EXCEPTION_MESSAGE_PARAMETER_ERROR = Translator.translate("Invalid parameter");
	private static final String EXCEPTION_MESSAGE_RUNTIME_ERROR = Translator.translate("Runtime Error");
	private static final String EXCEPTION_MESSAGE_AUTOMATON_SYNTAX_ERROR = Translator
	        .translate("Automaton syntax error");
	private static final String EXCEPTION_MESSAGE_USER_CANCELLED = Translator.translate("User cancelled");
	private static final String EXCEPTION_MESSAGE_VERIFYTA_PATH_ERROR = Translator
	        .translate("Could not found verifyta");
	private static final String EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND = Translator
	        .translate("Could not open automaton file");
	private static final String EXCEPTION_MESSAGE_DATA_ERROR = Translator.translate("Please select at least one state");
	private static final String EXCEPTION_MESSAGE_TIME_ERROR = Translator.translate("Invalid time point");

	// Nombre maximal autoris√© de thread de demande vers l'automate UPPAAL
	private final int MAX_NB_PROCESS = 8;
	/**
	 * Ends each property written to a query file; the grouped methods depend on it to put exactly
	 * one property per line.
	 */
	private final String newline = System.getProperty("line.separator");

	/**
	 * Creates every result object; it is never null once the constructor returns.
	 */
	private final QueryResultFactory factory;

	/**
	 * Path of the verifier executable; most public queries check that it is executable before
	 * doing any work, but queryTimedReachable does not check it.
	 */
	private String verifytaPath = "";
	/**
	 * Number of worker slots addQueryThread hands out; it starts at 1, so composite queries run
	 * one verifier at a time until setNBProcess raises it.
	 */
	private int nbProcess = 1;

	/**
	 * Fails fast on a null factory, since every query method asks it for its result object.
	 */
	public QueryUPPAALImpl(final QueryResultFactory _factory) {
		if (_factory != null) {
			factory = _factory;
		} else {
			throw new IllegalArgumentException("Can not initiate without factory");
		}
	}

	@Override
	public void setNBProcess(final int _nbProcess) {
		// Values outside 1..MAX_NB_PROCESS, such as 0 or 9, are ignored and the previous count is
		// kept; a new count is seen by the next check in addQueryThread.
		if (_nbProcess > 0 && _nbProcess <= MAX_NB_PROCESS) {
			nbProcess = _nbProcess;
		}
	}

	@Override
	public int getNBProcess() {
		return nbProcess;
	}

	@Override
	public int getMaxNBProcess() {
		return MAX_NB_PROCESS;
	}

	@Override
	public void setVerifierPath(final String _verifier) {
		// A null path is ignored and the previous path is kept.
		if (_verifier != null) {
			verifytaPath = _verifier;
		}
	}

	/**
	 * Set by stop and cleared by start at the beginning of each public query, but not of the timed
	 * queries that an outer query's workers run; every wait loop and parser polls it, so a single
	 * stop cancels the whole run, including worker threads.
	 */
	private boolean stopOrder = false;

	/**
	 * Clears the flag under the instance lock so that a stop left over from a previous run does
	 * not cancel the new one.
	 */
	private synchronized void start() {
		stopOrder = false;
	}

	/**
	 * Sets the flag before killing processes, so createProcess refuses to start new ones and the
	 * wait loops exit while the current processes are destroyed.
	 */
	@Override
	public synchronized void stop() {
		stopOrder = true;

		// Tuer les process
		final List<Process> l = new ArrayList<Process>(queryProcess);
		for (final Process p : l) {
			destroyProcess(p);
		}
	}

	/**
	 * Synchronized so worker threads see a stop set by another thread.
	 */
	private synchronized boolean getStopOrder() {
		return stopOrder;
	}

	/**
	 * Live verifier processes, guarded by the instance lock; createProcess adds them and
	 * destroyProcess removes them.
	 */
	private final Collection<Process> queryProcess = new ArrayList<Process>(MAX_NB_PROCESS);
	/**
	 * Slots currently held by workers; only addQueryThread and removeQueryThread change it.
	 */
	private int nbQueryThread;

	/**
	 * Starts the verifier with its option arguments, then the automaton file and the query file.
	 * Returns null when a stop is pending, so the callers check the stop flag before reading its
	 * output. A launch failure is logged and reported as the verifier-not-found message.
	 */
	private synchronized Process createProcess(final String automaton, final String query) throws RuntimeException {
		if (!getStopOrder()) {
			final String[] commandLine = new String[] { verifytaPath,
			        "-o 1",
			        "-q",
			        "-s",
			        "-t 0",
			        "-T",
			        automaton, // input automaton
			        query // query
			};
			try {
				final ProcessBuilder builder = new ProcessBuilder(commandLine);
				// Merging stderr into stdout lets one reader see error lines and verdicts in the
				// order they were written, which parseOneOutput relies on.
				builder.redirectErrorStream(true);
				final Process process = builder.start();
				// Registered so stop and destroyProcess can find and kill it.
				queryProcess.add(process);
				return process;
			} catch (final Exception e) {
				e.printStackTrace();
				throw new RuntimeException(EXCEPTION_MESSAGE_VERIFYTA_PATH_ERROR);
			}
		} else {
			return null;
		}
	}

	/**
	 * Does nothing for null or for a process already removed, so callers can call it
	 * unconditionally after both success and failure. notifyAll wakes threads waiting in
	 * addQueryThread or waitForAllThread so they recheck the stop flag.
	 */
	private synchronized void destroyProcess(final Process _p) {
		if (_p != null && queryProcess.contains(_p)) {
			_p.destroy();
			queryProcess.remove(_p);
			notifyAll();
		}
	}

	/**
	 * Counting semaphore: blocks while nbProcess threads are already running, e.g. with nbProcess =
	 * 4 the fifth caller waits until one calls removeQueryThread. Returns false without taking a
	 * slot when a stop is requested, so the caller must not call removeQueryThread in that case.
	 */
	private synchronized boolean addQueryThread() {
		// Woken by removeQueryThread and destroyProcess; an interrupt only repeats the check.
		while (!getStopOrder() && nbQueryThread >= nbProcess) {
			try {
				wait();
			} catch (final InterruptedException e) {
			}
		}
		if (!getStopOrder()) {
			nbQueryThread++;
		}
		return !getStopOrder();
	}

	/**
	 * Releases one slot and wakes both slot waiters and waitForAllThread. It must be called once
	 * per successful addQueryThread, which the workers do in finally blocks.
	 */
	private synchronized void removeQueryThread() {
		nbQueryThread--;
		notifyAll();
	}

	/**
	 * Blocks until every slot is released or a stop is requested. After a stop it returns while
	 * workers may still be running.
	 */
	private synchronized void waitForAllThread() {
		while (!getStopOrder() && nbQueryThread > 0) {
			try {
				wait();
			} catch (final InterruptedException e) {
			}
		}
	}

	/**
	 * Directory that holds the query files and the automaton copies.
	 */
	private final String systemTempDir = System.getProperty("java.io.tmpdir");

	/**
	 * Tries query_0.q, query_1.q and so on until createNewFile creates a new file, so concurrent
	 * callers get distinct files. The counter restarts at 0 on each call, so a name freed by a
	 * deleted file is reused.
	 */
	private synchronized File createTempFile() {
		int tempFileCounter = 0;
		File tempFile = null;

		boolean success = false;
		do {
			tempFile = new File(systemTempDir, "query_" + (tempFileCounter++) + ".q");
			try {
				success = tempFile.createNewFile();
			} catch (final IOException e) {
				success = false;
			}
		} while (!success);

		return tempFile;
	}

	/**
	 * Same naming scheme with Automaton<n>.xml; createNewFile only succeeds for a file that did
	 * not yet exist, so each caller gets its own file.
	 */
	private File createTempAutomatonFile() {
		int counter = 0;
		File tmpFile = null;

		boolean success = false;

		do {
			tmpFile = new File(systemTempDir, "Automaton" + (counter++) + ".xml");
			try {
				success = tmpFile.createNewFile();
			} catch (final IOException e) {
				success = false;
			}
		} while (!success);

		return tmpFile;
	}

	/**
	 * Loads the automaton file, sets its time bound to _timeLimit and saves it back in place, so
	 * later queries on that path see the new bound until it is changed again. A load failure and a
	 * rejected limit both become the could-not-open-automaton error.
	 */
	private void modifyChronoLimit(final String _automaton, final int _timeLimit) throws IllegalArgumentException {
		final TimedAutomatonConfig config = SaveLoadAutomatonUPPAAL
		        .load(TimedAutomatonFactoryCore.getInstance(), _automaton);
		if (config != null) {
			System.out.println("Modifying automaton...");
			try {
				EcoSystemAutomatonGenerator.modifyChronoLimit(config, _timeLimit);
			} catch (final IllegalArgumentException e) {
				System.out.println("Automaton file error.");
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND);
			}
			SaveLoadAutomatonUPPAAL.save(config, _automaton);
			System.out.println("Done.");
		} else {
			throw new IllegalArgumentException(EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND);
		}
	}

	/**
	 * Checks that every reachable state satisfies a conjunction of per-species alternatives. For
	 * species A with chosen states a1, a2 and B with b1 the property reads A[] ( vA == order(a1)
	 * or vA == order(a2) ) and ( vB == order(b1) ), where each v is the generator's state
	 * variable. Errors that occur after validation are stored in the result instead of being
	 * thrown.
	 */
	@Override
	public QueryResultAlways queryAlways(final EcoSystem es, final String automaton,
	        final Map<Species, Set<SpeciesState>> states) throws IllegalArgumentException {
		// Check parameters
		if (es != null && automaton != null && !"".equals(automaton) && states != null) {
			// Check files exists
			final File modelFile = new File(automaton);
			if (!modelFile.isFile()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND);
			}
			final File verifierFile = new File(verifytaPath);
			if (!verifierFile.canExecute()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_VERIFYTA_PATH_ERROR);
			}

			// Check noting to query
			if (states.size() <= 0) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_DATA_ERROR);
			}
			int stateSize = 0;
			for (final Set<SpeciesState> state : states.values()) {
				if (state != null) {
					stateSize += state.size();
				}
			}
			if (stateSize == 0) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_DATA_ERROR);
			}

			// Resets the automaton to the ecosystem's full time limit, replacing any bound left by
			// an earlier composite query.
			modifyChronoLimit(automaton, es.getTimeLimit());

			// start clears a stale stop; initProgress(1, 1, 0) makes this single query one full
			// progress step unless the counters are locked.
			start();
			initProgress(1, 1, 0);

			final QueryResultAlways queryResult = this.factory.newQueryAlways();

			// Species name to chosen state names, with an empty list for species that have nothing
			// selected; this records the question in the result.
			final Map<String, Collection<String>> data = new ListMap<String, Collection<String>>();
			String query = "A[] ";
			for (final Species species : states.keySet()) {
				final Collection<String> stateNames = new ArrayList<String>();
				if (states.get(species) != null && states.get(species).size() != 0) {
					query += "( ";
					for (final SpeciesState state : states.get(species)) {
						stateNames.add(state.getName());
						query += EcoSystemAutomatonGenerator.getStateVariableName(species) + " == "
						        + state.getOrder() + " or ";
					}
					// Cuts the trailing " or " (4 characters) and closes the group; the last " and
					// " (5 characters) is cut after the loop.
					query = query.substring(0, query.length() - 4) + " ) and ";
				}
				data.put(species.getName(), stateNames);
			}
			// For example "A[] ( v == 1 ) and " becomes "A[] ( v == 1 )" followed by one line
			// separator.
			query = query.substring(0, query.length() - 5) + newline;

			System.out.print(query);

			// The second argument is null because this query has no time point.
			queryResult.setData(data, null);

			// A separate file per query keeps parallel callers from overwriting each other's
			// properties.
			final File tempFile = createTempFile();
			Process process = null;
			try {
				final FileOutputStream fo = new FileOutputStream(tempFile);
				fo.write(query.getBytes());
				fo.close();

				process = createProcess(automaton, tempFile.getCanonicalPath());

				// createProcess returns null after a stop, so this check must come before the
				// process is used.
				if (getStopOrder()) {
					throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
				}

				// parseOneOutput reads up to the first verdict line and returns true unless that
				// line contains NOT.
				queryResult.setResult(parseOneOutput(process.getInputStream(), false, null, null));

				progress();

				// Consumes the remaining output before the process is destroyed.
				drainInputStream(process.getInputStream());
			} catch (final Exception e) {
				// Any failure from writing, launching or parsing, a cancel included, is reported
				// through the result's error message.
				queryResult.setErrorMessage(e.getMessage());
			}
			// Reached on both paths; destroyProcess ignores a null process, and the query file is
			// deleted either way.
			destroyProcess(process);
			tempFile.delete();

			return queryResult;
		} else {
			throw new IllegalArgumentException(EXCEPTION_MESSAGE_PARAMETER_ERROR);
		}
	}

	/**
	 * Same flow as queryAlways, with E<> ( ... ) asking whether some run reaches a state where
	 * every selected species is in one of its chosen states.
	 */
	@Override
	public QueryResultReachable queryReachable(final EcoSystem es, final String automaton,
	        final Map<Species, Set<SpeciesState>> states) throws IllegalArgumentException {
		// Check parameters
		if (es != null && automaton != null && !"".equals(automaton)) {
			// Check files exists
			final File modelFile = new File(automaton);
			if (!modelFile.isFile()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND);
			}
			final File verifierFile = new File(verifytaPath);
			if (!verifierFile.canExecute()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_VERIFYTA_PATH_ERROR);
			}

			// Check noting to query
			if (states.size() <= 0) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_DATA_ERROR);
			}
			int stateSize = 0;
			for (final Set<SpeciesState> state : states.values()) {
				if (state != null) {
					stateSize += state.size();
				}
			}
			if (stateSize == 0) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_DATA_ERROR);
			}

			modifyChronoLimit(automaton, es.getTimeLimit());

			start();
			initProgress(1, 1, 0);

			final QueryResultReachable queryResult = this.factory.newQueryReachable();

			final Map<String, Collection<String>> data = new ListMap<String, Collection<String>>();
			// The outer parenthesis opened here is closed after the trailing " and " is cut.
			String query = "E<> (";
			for (final Species species : states.keySet()) {
				final Collection<String> stateNames = new ArrayList<String>();
				if (states.get(species) != null && states.get(species).size() != 0) {
					query += "( ";
					for (final SpeciesState state : states.get(species)) {
						stateNames.add(state.getName());
						query += EcoSystemAutomatonGenerator.getStateVariableName(species) + " == "
						        + state.getOrder() + " or ";
					}
					query = query.substring(0, query.length() - 4) + " ) and ";
				}
				data.put(species.getName(), stateNames);
			}
			query = query.substring(0, query.length() - 5) + ")" + newline;

			System.out.print(query);

			queryResult.setData(data, null);

			final File tempFile = createTempFile();
			Process process = null;
			try {
				final FileOutputStream fo = new FileOutputStream(tempFile);
				fo.write(query.getBytes());
				fo.close();

				process = createProcess(automaton, tempFile.getCanonicalPath());

				if (getStopOrder()) {
					throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
				}

				queryResult.setResult(parseOneOutput(process.getInputStream(), false, null, null));

				progress();

				drainInputStream(process.getInputStream());
			} catch (final Exception e) {
				queryResult.setErrorMessage(e.getMessage());
			}
			destroyProcess(process);
			tempFile.delete();

			return queryResult;
		} else {
			throw new IllegalArgumentException(EXCEPTION_MESSAGE_PARAMETER_ERROR);
		}
	}

	/**
	 * Same flow, with A[] not( ... ): satisfied when no reachable state matches the conjunction.
	 */
	@Override
	public QueryResultNever queryNever(final EcoSystem es, final String automaton,
	        final Map<Species, Set<SpeciesState>> states) throws IllegalArgumentException {
		// Check parameters
		if (es != null && automaton != null && !"".equals(automaton)) {
			// Check files exists
			final File modelFile = new File(automaton);
			if (!modelFile.isFile()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND);
			}
			final File verifierFile = new File(verifytaPath);
			if (!verifierFile.canExecute()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_VERIFYTA_PATH_ERROR);
			}

			// Check noting to query
			if (states.size() <= 0) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_DATA_ERROR);
			}
			int stateSize = 0;
			for (final Set<SpeciesState> state : states.values()) {
				if (state != null) {
					stateSize += state.size();
				}
			}
			if (stateSize == 0) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_DATA_ERROR);
			}

			modifyChronoLimit(automaton, es.getTimeLimit());

			start();
			initProgress(1, 1, 0);

			final QueryResultNever queryResult = this.factory.newQueryNever();

			final Map<String, Collection<String>> data = new ListMap<String, Collection<String>>();
			String query = "A[] not(";
			for (final Species species : states.keySet()) {
				final Collection<String> stateNames = new ArrayList<String>();
				if (states.get(species) != null && states.get(species).size() != 0) {
					query += "( ";
					for (final SpeciesState state : states.get(species)) {
						stateNames.add(state.getName());
						query += EcoSystemAutomatonGenerator.getStateVariableName(species) + " == "
						        + state.getOrder() + " or ";
					}
					query = query.substring(0, query.length() - 4) + " ) and ";
				}
				data.put(species.getName(), stateNames);
			}
			// Cuts the trailing " and " and closes the not( group.
			query = query.substring(0, query.length() - 5) + ")" + newline;

			System.out.print(query);

			queryResult.setData(data, null);

			final File tempFile = createTempFile();
			Process process = null;
			try {
				final FileOutputStream fo = new FileOutputStream(tempFile);
				fo.write(query.getBytes());
				fo.close();

				process = createProcess(automaton, tempFile.getCanonicalPath());

				if (getStopOrder()) {
					throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
				}

				queryResult.setResult(parseOneOutput(process.getInputStream(), false, null, null));

				progress();

				drainInputStream(process.getInputStream());
			} catch (final Exception e) {
				queryResult.setErrorMessage(e.getMessage());
			}
			destroyProcess(process);
			tempFile.delete();

			return queryResult;
		} else {
			throw new IllegalArgumentException(EXCEPTION_MESSAGE_PARAMETER_ERROR);
		}
	}

	/**
	 * Asks whether the selected states can hold at the moment the generator's chrono clock equals
	 * timePoint. It serves both as a public query and as the worker body of the composite queries.
	 * The composite queries set the bound themselves, pass needModifyAutomaton as false, and call
	 * it with the counters locked.
	 */
	@Override
	public QueryResultTimedReachable queryTimedReachable(final EcoSystem es, final String automaton,
	        final Map<Species, Set<SpeciesState>> states, final int timePoint, final boolean needModifyAutomaton,
	        final boolean generateTrace, final Map<String, Map<Integer, Integer>> trace)
	        throws IllegalArgumentException {
		// Check parameters
		if (es != null && automaton != null && !"".equals(automaton) && states != null) {
			// Check files exists
			final File modelFile = new File(automaton);
			if (!modelFile.isFile()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND);
			}

			// Check nothing to query
			if (states.size() <= 0) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_DATA_ERROR);
			}
			int stateSize = 0;
			for (final Set<SpeciesState> state : states.values()) {
				if (state != null) {
					stateSize += state.size();
				}
			}
			if (stateSize == 0) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_DATA_ERROR);
			}

			// timePoint may be one past the time limit; for example a limit of 10 accepts 0..11,
			// which the t+1 pass of queryWhichStates needs.
			if (timePoint < 0 || timePoint > es.getTimeLimit() + 1) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_TIME_ERROR);
			}

			// With needModifyAutomaton set, the file's bound becomes timePoint itself;
			// queryWhichDate sets it on a private copy so that dates checked in parallel do not
			// interfere.
			if (needModifyAutomaton) {
				modifyChronoLimit(automaton, timePoint);
			}

			// A worker of an outer query (its progress counter locked) keeps that query's stop
			// flag, so that a stop asked while workers are still starting is not lost.
			if (!lock[0]) {
				start();
			}
			// When counters are locked by an outer query this call leaves them alone, so each
			// finished query advances the outer run by one inner step.
			initProgress(1, 1, 0);

			final QueryResultTimedReachable queryResult = this.factory.newQueryTimedReachable();

			final Map<String, Collection<String>> data = new ListMap<String, Collection<String>>();
			String query = "E<> ";
			for (final Species species : states.keySet()) {
				final Collection<String> stateNames = new ArrayList<String>();
				if (states.get(species) != null && states.get(species).size() != 0) {
					query += "( ";
					for (final SpeciesState state : states.get(species)) {
						stateNames.add(state.getName());
						query += EcoSystemAutomatonGenerator.getStateVariableName(species) + " == "
						        + state.getOrder() + " or ";
					}
					query = query.substring(0, query.length() - 4) + " ) and ";
				}
				data.put(species.getName(), stateNames);
			}
			// No trailing " and " is cut here because the clock test closes the conjunction, for
			// example E<> ( vA == 2 ) and chrono.clock == 5.
			query += EcoSystemAutomatonGenerator.getChronoName() + "."
			        + EcoSystemAutomatonGenerator.getClockName() + " == " + timePoint + newline;

			System.out.print(query);

			// The time point is recorded with the selected states.
			queryResult.setData(data, timePoint);

			final File tempFile = createTempFile();
			Process process = null;
			try {
				final FileOutputStream fo = new FileOutputStream(tempFile);
				fo.write(query.getBytes());
				fo.close();

				process = createProcess(automaton, tempFile.getCanonicalPath());

				if (getStopOrder()) {
					throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
				}

				// Only this query can request a trace; parseOneOutput then hands the same stream
				// to parseTrace, which fills the caller's map.
				queryResult.setResult(parseOneOutput(process.getInputStream(), generateTrace, trace, es));

				progress();

				drainInputStream(process.getInputStream());
			} catch (final Exception e) {
				queryResult.setErrorMessage(e.getMessage());
			}
			destroyProcess(process);
			tempFile.delete();

			return queryResult;
		} else {
			throw new IllegalArgumentException(EXCEPTION_MESSAGE_PARAMETER_ERROR);
		}
	}

	/**
	 * Looks for the earliest date in 0..limit-1 at which the selected states are reachable,
	 * running one queryTimedReachable per date on worker threads, each on its own copy of the
	 * automaton. Dates are launched in increasing order and launching stops once any date is
	 * found. The smallest date found is returned, or -1 when none is found.
	 */
	@Override
	public QueryResultWhichDate queryWhichDate(final EcoSystem es, final String automaton,
	        final Map<Species, Set<SpeciesState>> states) throws IllegalArgumentException {
		// Check parameters
		if (es != null && automaton != null && !"".equals(automaton) && states != null) {
			// Check files exists
			final File modelFile = new File(automaton);
			if (!modelFile.isFile()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND);
			}
			final File verifierFile = new File(verifytaPath);
			if (!verifierFile.canExecute()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_VERIFYTA_PATH_ERROR);
			}

			// Check noting to query
			if (states.size() <= 0) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_DATA_ERROR);
			}
			int stateSize = 0;
			for (final Set<SpeciesState> state : states.values()) {
				if (state != null) {
					stateSize += state.size();
				}
			}
			if (stateSize == 0) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_DATA_ERROR);
			}

			final int limit = es.getTimeLimit();

			start();
			// limit outer steps with one inner step each, so every finished date moves the bar
			// forward by one.
			initProgress(limit, 1, 0);
			// Locks the outer progress counter so the nested queryTimedReachable calls, which call
			// initProgress(1, 1, 0), cannot reset it, nor clear the stop flag.
			lock[0] = true;

			final QueryResultWhichDate queryResult = this.factory.newQueryWhichDate();

			final Map<String, Collection<String>> data = new ListMap<String, Collection<String>>();
			for (final Species species : states.keySet()) {
				final Collection<String> stateNames = new ArrayList<String>();
				if (states.get(species) != null && states.get(species).size() != 0) {
					for (final SpeciesState state : states.get(species)) {
						stateNames.add(state.getName());
					}
				}
				data.put(species.getName(), stateNames);
			}
			queryResult.setData(data, null);

			final List<Integer> foundIndex = new ArrayList<Integer>();
			try {
				// addQueryThread takes a slot before each launch and blocks while all slots are
				// busy. It returns false on stop, which ends the loop without taking a slot.
				for (int index = 0; index < limit && addQueryThread(); index++) {
					int nbFound = 0;
					synchronized (foundIndex) {
						nbFound = foundIndex.size();
					}
					// A found date ends the launches, and the slot just taken is released because
					// no worker will own it. Dates already running still finish and may add
					// smaller dates than the first one found, which is why the list is sorted
					// below.
					if (nbFound != 0) {
						removeQueryThread();
						break;
					}

					// Copy a new automaton (so that different modifications on
					// each one)
					final File tmpAutomaton = createTempAutomatonFile();
					copyFile(modelFile, tmpAutomaton);

					// Effectively final copy of the loop index that the Runnable can capture.
					final int index2 = index;
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The copy and the slot are released even when the date's query throws.
							try {
								final QueryResultTimedReachable stepResult = queryTimedReachable(es,
								        tmpAutomaton.getPath(), states, index2, true, false, null);
								// A null result means that date's query failed; it counts as not
								// found.
								if (stepResult.getResult() != null && stepResult.getResult()) {
									synchronized (foundIndex) {
										foundIndex.add(index2);
									}
								}
							} finally {
								tmpAutomaton.delete();
								removeQueryThread();
							}
						}
					}).start();
				}

				// Waits for the launched dates; after a stop it returns early and the cancel is
				// reported just below.
				waitForAllThread();

				if (getStopOrder()) {
					throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
				}

				// For example, workers that find dates 7 and then 5 give [7, 5], which sorts to
				// [5, 7], so the result is 5.
				int res = -1;
				System.out.println(foundIndex.size());
				if (foundIndex.size() > 0) {
					final Integer[] tmp = foundIndex.toArray(new Integer[0]);
					Arrays.sort(tmp);
					res = tmp[0];
				}
				queryResult.setResult(res);

			} catch (final Exception e) {
				queryResult.setErrorMessage(e.getMessage());
			}

			// Unlocks both levels so the next query can reset the progress counters; lock[1] is
			// cleared even though only lock[0] was set here.
			lock[0] = lock[1] = false;

			return queryResult;
		} else {
			throw new IllegalArgumentException(EXCEPTION_MESSAGE_PARAMETER_ERROR);
		}
	}

	/**
	 * Copies in 1 KB blocks, creating dest if it does not exist. Returns false for a null
	 * argument, an unreadable source or an I/O error.
	 */
	private boolean copyFile(final File source, final File dest) {
		if (source != null && dest != null) {
			if (!source.canRead()) {
				return false;
			}
			try {
				if (dest.exists() || dest.createNewFile()) {
					final FileInputStream fis = new FileInputStream(source);
					final FileOutputStream fos = new FileOutputStream(dest);

					final byte[] buffer = new byte[1024];

					while (fis.available() > 0) {
						final int read = fis.read(buffer);
						fos.write(buffer, 0, read);
					}
					fis.close();
					fos.flush();
					fos.close();

					return true;
				}
			} catch (final IOException e) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Finds the state combinations that can hold at timePoint and are stable, meaning an identical
	 * combination can also hold at timePoint+1. Each of the two passes first finds the states each
	 * species can have alone, then checks every combination of them in parallel. Traces are
	 * generated in the first pass only and kept at the same index as their combinations.
	 */
	@Override
	public QueryResultWhichStates queryWhichStates(final EcoSystem es, final String automaton, final int timePoint)
	        throws IllegalArgumentException {
		// Check parameters
		if (es != null && automaton != null && !"".equals(automaton) && timePoint >= 0
		        && timePoint <= es.getTimeLimit()) {
			// Check files exists
			final File modelFile = new File(automaton);
			if (!modelFile.isFile()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND);
			}
			final File verifierFile = new File(verifytaPath);
			if (!verifierFile.canExecute()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_VERIFYTA_PATH_ERROR);
			}

			// The stop flag is cleared before any work; later failures, a cancel included, end up
			// in the result's error message.
			start();

			int nbQualitatifState = 0;
			final Set<Species> species = es.getSpecies();
			final List<Map<String, String>> rawResult = new ArrayList<Map<String, String>>();
			final List<Map<String, String>> rawResultPost = new ArrayList<Map<String, String>>();
			final List<Map<String, String>> result = new ArrayList<Map<String, String>>();
			final List<Map<String, Map<Integer, Integer>>> rawTraceList = new ArrayList<Map<String, Map<Integer, Integer>>>();
			final List<Map<String, Map<Integer, Integer>>> traceList = new ArrayList<Map<String, Map<Integer, Integer>>>();

			// Names and state-name lists indexed by id, for species and external forces alike, let
			// TraceUPPAAL turn trace ids and state orders back into names.
			final Map<String, List<String>> stateNameList = new ListMap<String, List<String>>();
			final Map<String, String> names = new ListMap<String, String>();
			for (final Species s : es.getSpecies()) {
				names.put(s.getId(), s.getName());
				final List<String> stateNames = new ArrayList<String>();
				for (final SpeciesState state : s.getStates()) {
					stateNames.add(state.getName());
				}
				stateNameList.put(s.getId(), stateNames);
			}
			for (final ExternalForce ef : es.getExternalForce()) {
				names.put(ef.getId(), ef.getName());
				final List<String> stateNames = new ArrayList<String>();
				for (final SpeciesState state : ef.getStates()) {
					stateNames.add(state.getName());
				}
				stateNameList.put(ef.getId(), stateNames);
			}

			// Fixes one species order for queryOneState; speciesStates is the scratch array it
			// fills for each combination.
			final Species[] speciesArray = new Species[species.size()];
			final SpeciesState[] speciesStates = new SpeciesState[species.size()];
			int index = 0;
			for (final Species s : species) {
				speciesArray[index++] = s;
				// For example, 3 species with 3 states each give 9, the number of single-state
				// queries in each possible-state search.
				nbQualitatifState += s.getStates().size();
			}

			final QueryResultWhichStates queryResult = this.factory.newQueryWhichState();
			queryResult.setData(timePoint, null);
			try {
				Map<Species, Set<SpeciesState>> possibleStates = null;

				// Find possible state at the time ts = t+0
				modifyChronoLimit(automaton, timePoint);
				// The inner counter is split into four quarters whose size is recomputed per
				// phase. With 9 single states, this first search runs 0..9 of 36; with 4
				// combinations, the next phase runs from 4 of 16.
				initProgress(1, nbQualitatifState * 4, 0);
				// Freezes both levels so the nested queries neither reset progress nor clear the
				// stop flag; they are unlocked briefly around each re-initialisation below.
				lock[1] = true;
				lock[0] = true;
				possibleStates = findPossibleState(es, timePoint, automaton);

				// Number of combinations as the product of the possible-state counts; sizes 2, 3
				// and 1 give 6, and any species with none gives 0.
				int nbStates = 1;
				for (final Species s : possibleStates.keySet()) {
					nbStates *= possibleStates.get(s).size();
				}
				lock[1] = false;
				initProgress(1, nbStates * 4, nbStates);
				lock[1] = true;
				lock[0] = true;

				// Enumerates the combinations and starts one worker per combination; reachable
				// ones land in rawResult in completion order.
				queryOneState(es, speciesArray, speciesStates, possibleStates, 0, timePoint, automaton, rawResult,
				        true, rawTraceList);
				// queryOneState returns once all workers are launched, so this wait must come
				// before the results are read.
				waitForAllThread();

				// Find possible state at the time ts = t+1
				modifyChronoLimit(automaton, timePoint + 1);
				lock[1] = false;
				initProgress(1, nbQualitatifState * 4, nbQualitatifState * 2);
				lock[1] = true;
				lock[0] = true;
				possibleStates = findPossibleState(es, timePoint + 1, automaton);

				nbStates = 1;
				for (final Species s : possibleStates.keySet()) {
					nbStates *= possibleStates.get(s).size();
				}
				lock[1] = false;
				initProgress(1, nbStates * 4, nbStates * 3);
				lock[1] = true;
				lock[0] = true;

				queryOneState(es, speciesArray, speciesStates, possibleStates, 0, timePoint + 1, automaton,
				        rawResultPost, false, null);
				waitForAllThread();

				// A first-pass combination is kept if some second-pass combination has the same
				// state for every species name; the trace at the same index is kept with it.
				for (index = 0; index < rawResult.size(); index++) {
					final Map<String, String> oneResult = rawResult.get(index);
					boolean isStableState = false;
					for (final Map<String, String> postResult : rawResultPost) {
						boolean allSame = true;
						for (final String key : oneResult.keySet()) {
							// A species missing from postResult gives null, which counts as
							// different.
							if (!oneResult.get(key).equals(postResult.get(key))) {
								allSame = false;
								break;
							}
						}
						if (allSame) {
							isStableState = true;
							break;
						}
					}
					if (isStableState) {
						result.add(oneResult);
						traceList.add(rawTraceList.get(index));
					}
				}

				queryResult.setResult(result);
				queryResult.setTrace(new TraceUPPAAL(names, stateNameList, traceList));
			} catch (final Exception e) {
				queryResult.setErrorMessage(e.getMessage());
			}

			// Reached after success and after a caught failure, so the counters are never left
			// locked by this query.
			lock[0] = lock[1] = false;

			return queryResult;
		} else {
			throw new IllegalArgumentException(EXCEPTION_MESSAGE_PARAMETER_ERROR);
		}
	}

	/**
	 * For each species, returns the states it can reach at date when taken alone, with one
	 * single-state timed query per (species, state) pair on worker threads. The map starts with an
	 * empty set per species, so species with no reachable state still appear. The caller must
	 * already have set the automaton's bound to date.
	 */
	private Map<Species, Set<SpeciesState>> findPossibleState(final EcoSystem es, final int date,
	        final String automaton) throws Exception {
		final Map<Species, Set<SpeciesState>> possibleStates = new ListMap<Species, Set<SpeciesState>>();
		for (final Species s : es.getSpecies()) {
			possibleStates.put(s, new ListSet<SpeciesState>());
		}

		// Multi-thread
		for (final Species s : es.getSpecies()) {
			for (final SpeciesState state : s.getStates()) {
				// A refused slot means a stop was requested; the cancel is thrown while the
				// workers already launched keep running.
				if (addQueryThread()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							final Map<Species, Set<SpeciesState>> stateMap = new ListMap<Species, Set<SpeciesState>>();
							final Set<SpeciesState> stateSet = new ListSet<SpeciesState>();
							stateSet.add(state);
							stateMap.put(s, stateSet);
							try {
								final QueryResultTimedReachable result = queryTimedReachable(es, automaton, stateMap,
								        date, false, false, null);
								if (result.getResult() != null && result.getResult()) {
									// The sets are shared by all workers, so additions are made
									// under the map's lock.
									synchronized (possibleStates) {
										possibleStates.get(s).add(state);
									}
								}
							} finally {
								removeQueryThread();
							}
						}
					}).start();
				} else {
					throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
				}
			}
		}
		// Results are complete only after every worker has released its slot, unless a stop ended
		// the wait.
		waitForAllThread();

		return possibleStates;
	}

	/**
	 * Depth-first walk of the cartesian product of possible states. Level index puts each possible
	 * state of species[index] into states[index] and recurses; at depth species.length the array
	 * holds one combination. For example, {A:[a1,a2], B:[b1]} gives (a1,b1) and then (a2,b1). A
	 * worker checks each combination, and reachable ones are appended to resultList as species
	 * name to state name.
	 */
	private void queryOneState(final EcoSystem es, final Species[] species, final SpeciesState[] states,
	        final Map<Species, Set<SpeciesState>> possibleStates, final int index, final int date,
	        final String automaton, final List<Map<String, String>> resultList, final boolean generateTrace,
	        final List<Map<String, Map<Integer, Integer>>> traceList) throws Exception {
		if (index < species.length) {
			for (final SpeciesState state : species[index].getStates()) {
				if (possibleStates.get(species[index]).contains(state)) {
					states[index] = state;
					queryOneState(es, species, states, possibleStates, index + 1, date, automaton, resultList,
					        generateTrace, traceList);
				}
			}
			return;
		} else {
			// Checked once per combination, so a stop ends the enumeration with an exception that
			// the public query turns into its error message.
			if (getStopOrder()) {
				throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
			}

			// The query map and the backup are built before launching because the shared states
			// array is overwritten by the next combination while this worker runs.
			final Map<Species, Set<SpeciesState>> stateMap = new ListMap<Species, Set<SpeciesState>>();

			for (int i = 0; i < species.length; i++) {
				final Set<SpeciesState> stateSet = new ListSet<SpeciesState>();
				stateSet.add(states[i]);
				stateMap.put(species[i], stateSet);
			}

			final SpeciesState[] statesBackup = new SpeciesState[states.length];
			for (int i = 0; i < states.length; i++) {
				statesBackup[i] = states[i];
			}

			// A refused slot means a stop: this combination is skipped, and the next leaf's check
			// throws, if there is one.
			if (addQueryThread()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Each worker has its own trace map, which parseTrace clears and fills
						// when generateTrace is set.
						final Map<String, Map<Integer, Integer>> trace = new ListMap<String, Map<Integer, Integer>>();
						try {
							final QueryResultTimedReachable oneStateResult = queryTimedReachable(es, automaton,
							        stateMap, date, false, generateTrace, trace);
							if (oneStateResult.getResult() != null && oneStateResult.getResult()) {
								final Map<String, String> map = new ListMap<String, String>();
								for (int i = 0; i < species.length; i++) {
									map.put(species[i].getName(), statesBackup[i].getName());
								}
								// The result and its trace are added in one locked block so both
								// lists stay index-aligned.
								synchronized (resultList) {
									resultList.add(map);
									if (generateTrace && traceList != null) {
										traceList.add(trace);
									}
								}
							}
						} finally {
							removeQueryThread();
						}
					}
				}).start();
			}

		}
	}

	/**
	 * For each time point i*interval, counts how many reachable state combinations contain each
	 * species state. Points are processed from last to first; at each one, the bound is set, the
	 * possible states are found, the combinations are checked with queryOneState, and each state
	 * in a reachable combination gets one added to its count.
	 */
	@Override
	public QueryResultSynthesis generateSynthesis(final EcoSystem es, final String automaton)
	        throws IllegalArgumentException {
		// Check parameters
		if (es != null && automaton != null && !"".equals(automaton)) {
			// Check files exists
			final File modelFile = new File(automaton);
			if (!modelFile.isFile()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND);
			}
			final File verifierFile = new File(verifytaPath);
			if (!verifierFile.canExecute()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_VERIFYTA_PATH_ERROR);
			}

			start();

			final QueryResultSynthesis queryResult = this.factory.newQuerySynthesis();

			// The query will be performed for each time point i*interval,
			// i in [0, timeSteps).
			final int limit = es.getTimeLimit();
			final int interval = es.getSyntStep();
			// For example, limit 10 and interval 3: 10 / 3 is 3 in integer arithmetic, so
			// timeSteps is 4 and the points are 0, 3, 6 and 9.
			final int timeSteps = (int) Math.ceil(limit / interval) + 1;

			queryResult.setData(limit, interval);

			int nbQualitatifStates = 0;
			final Set<Species> species = es.getSpecies();
			final Species[] speciesArray = new Species[species.size()];
			final SpeciesState[] statesArray = new SpeciesState[species.size()];
			int index = 0;
			for (final Species s : species) {
				speciesArray[index++] = s;
				nbQualitatifStates += s.getStates().size();
			}

			// The synthesis result. Map from species name to state name to a
			// list of counts. The i-th position in the list is the count for
			// the time point i*interval.
			final Map<String, Map<String, List<Integer>>> result = new ListMap<String, Map<String, List<Integer>>>();
			for (final Species s : species) {
				final Map<String, List<Integer>> oneSpeciesResult = new ListMap<String, List<Integer>>();
				for (final SpeciesState state : s.getStates()) {
					final List<Integer> integerList = new ArrayList<Integer>(timeSteps);
					for (int i = 0; i < timeSteps; i++) {
						integerList.add(0);
					}
					oneSpeciesResult.put(state.getName(), integerList);
				}
				result.put(s.getName(), oneSpeciesResult);
			}

			try {
				// The outer level counts time points; it stays locked so the per-point calls below
				// reset only the inner level.
				initProgress(timeSteps, 0, 0);
				lock[0] = true;
				int time = timeSteps - 1;
				while (time >= 0) {
					// Find possible state at the time t
					modifyChronoLimit(automaton, time * interval);
					lock[1] = false;
					// The inner level has two halves: the state search counts
					// 0..nbQualitatifStates, then the combinations start at nbStates of
					// 2*nbStates. Finishing them wraps the inner count and advances the outer one.
					initProgress(timeSteps, nbQualitatifStates * 2, 0);
					lock[1] = true;
					lock[0] = true;
					final Map<Species, Set<SpeciesState>> possibleStates = findPossibleState(es, time * interval,
					        automaton);

					int nbStates = 1;
					for (final Species s : possibleStates.keySet()) {
						nbStates *= possibleStates.get(s).size();
					}
					lock[1] = false;
					initProgress(timeSteps, nbStates * 2, nbStates);
					lock[1] = true;
					lock[0] = true;

					final List<Map<String, String>> oneStepResult = new ArrayList<Map<String, String>>();

					queryOneState(es, speciesArray, statesArray, possibleStates, 0, time * interval, automaton,
					        oneStepResult, false, null);
					waitForAllThread();

					for (final Map<String, String> oneSituation : oneStepResult) {
						for (final String speciesName : oneSituation.keySet()) {
							final String stateName = oneSituation.get(speciesName);
							final List<Integer> integerList = result.get(speciesName).get(stateName);
							// Position time holds the count for point time*interval.
							integerList.set(time, integerList.get(time) + 1);
						}
					}

					time--;
				}

				queryResult.setResult(result);
			} catch (final Exception e) {
				queryResult.setErrorMessage(e.getMessage());
			}

			lock[0] = lock[1] = false;

			return queryResult;
		} else {
			throw new IllegalArgumentException(EXCEPTION_MESSAGE_PARAMETER_ERROR);
		}
	}

	/**
	 * Same result as findPossibleState, but all single-state queries are written to one file and
	 * answered by one verifyta run. Its results are read back in the same species and state order
	 * used to write the queries, so both loops must iterate identically. A failure while reading,
	 * a cancel included, is thrown once the process and its file are released.
	 */
	private Map<Species, Set<SpeciesState>> findPossibleStateGrouped(final EcoSystem es, final int date,
	        final String automaton) throws Exception {
		final Map<Species, Set<SpeciesState>> possibleStates = new ListMap<Species, Set<SpeciesState>>();
		for (final Species s : es.getSpecies()) {
			possibleStates.put(s, new ListSet<SpeciesState>());
		}

		String queryString = "";
		for (final Species s : es.getSpecies()) {
			for (final SpeciesState state : s.getStates()) {
				// One property per line, each testing a single state value together with the clock
				// at date; two species with two states each give four lines.
				queryString += "E<> " + EcoSystemAutomatonGenerator.getStateVariableName(s) + " == "
				        + state.getOrder() + " and " + EcoSystemAutomatonGenerator.getChronoName() + "."
				        + EcoSystemAutomatonGenerator.getClockName() + " == " + date + newline;
			}
		}
		System.out.println(queryString);

		final File tempFile = createTempFile();
		Process process = null;
		Exception error = null;
		try {
			final FileOutputStream fo = new FileOutputStream(tempFile);
			fo.write(queryString.getBytes());
			fo.close();

			process = createProcess(automaton, tempFile.getCanonicalPath());

			for (final Species s : es.getSpecies()) {
				for (final SpeciesState state : s.getStates()) {
					if (getStopOrder()) {
						throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
					}
					// Each call reads up to the next verdict, so the n-th call answers the n-th
					// line of the file.
					if (parseOneOutput(process.getInputStream(), false, null, null)) {
						possibleStates.get(s).add(state);
					}

					// One inner step per answer, since no nested query counts progress here.
					progress();
				}
			}
		} catch (final Exception e) {
			error = e;
		}
		// No process was started after a stop or a failed launch.
		if (process != null) {
			drainInputStream(process.getInputStream());
		}
		destroyProcess(process);
		tempFile.delete();

		// Also waits for slots still held by other workers before returning.
		waitForAllThread();

		// Rethrown only after the process and file are released, so the caller's catch reports it.
		if (error != null) {
			throw error;
		}
		return possibleStates;
	}

	/**
	 * Same depth-first enumeration as queryOneState, but it launches nothing. It only collects
	 * each combination, in enumeration order, as a species-to-state map for one grouped verifier
	 * run.
	 */
	private void queryOneStateGrouped(final Species[] species, final SpeciesState[] states,
	        final Map<Species, Set<SpeciesState>> possibleStates, final int index,
	        final List<Map<Species, SpeciesState>> allSituations) throws Exception {
		if (index < species.length) {
			for (final SpeciesState state : species[index].getStates()) {
				if (possibleStates.get(species[index]).contains(state)) {
					states[index] = state;
					queryOneStateGrouped(species, states, possibleStates, index + 1, allSituations);
				}
			}
			return;
		} else {
			if (getStopOrder()) {
				throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
			}

			final Map<Species, SpeciesState> stateMap = new ListMap<Species, SpeciesState>();
			for (int i = 0; i < species.length; i++) {
				// A new map for each combination copies the values, because the states array is
				// reused by the next branch.
				stateMap.put(species[i], states[i]);
			}
			allSituations.add(stateMap);
		}
	}

	/**
	 * Gives the same counts as generateSynthesis with two verifier runs per time point: one for
	 * all single states and one for all combinations. Each run's answers are read in the order its
	 * properties were written.
	 */
	@Override
	public QueryResultSynthesis generateSynthesisGrouped(final EcoSystem es, final String automaton)
	        throws IllegalArgumentException, RuntimeException {
		// Check parameters
		if (es != null && automaton != null && !"".equals(automaton)) {
			// Check files exists
			final File modelFile = new File(automaton);
			if (!modelFile.isFile()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND);
			}
			final File verifierFile = new File(verifytaPath);
			if (!verifierFile.canExecute()) {
				throw new IllegalArgumentException(EXCEPTION_MESSAGE_VERIFYTA_PATH_ERROR);
			}

			start();

			final QueryResultSynthesis queryResult = this.factory.newQuerySynthesis();

			// The query will be performed for each time point i*interval,
			// i in [0, timeSteps).
			final int limit = es.getTimeLimit();
			final int interval = es.getSyntStep();
			final int timeSteps = (int) Math.ceil(limit / interval) + 1;

			queryResult.setData(limit, interval);

			int nbQualitatifStates = 0;
			final Set<Species> species = es.getSpecies();
			final Species[] speciesArray = new Species[species.size()];
			final SpeciesState[] statesArray = new SpeciesState[species.size()];
			int index = 0;
			for (final Species s : species) {
				speciesArray[index++] = s;
				nbQualitatifStates += s.getStates().size();
			}

			// The synthesis result. Map from species name to state name to a
			// list of counts. The i-th position in the list is the count for
			// the time point i*interval.
			final Map<String, Map<String, List<Integer>>> result = new ListMap<String, Map<String, List<Integer>>>();
			for (final Species s : species) {
				final Map<String, List<Integer>> oneSpeciesResult = new ListMap<String, List<Integer>>();
				for (final SpeciesState state : s.getStates()) {
					final List<Integer> integerList = new ArrayList<Integer>(timeSteps);
					for (int i = 0; i < timeSteps; i++) {
						integerList.add(0);
					}
					oneSpeciesResult.put(state.getName(), integerList);
				}
				result.put(s.getName(), oneSpeciesResult);
			}

			try {
				initProgress(timeSteps, 0, 0);
				lock[0] = true;
				int time = timeSteps - 1;
				while (time >= 0) {
					// Find possible state at the time t
					modifyChronoLimit(automaton, time * interval);
					lock[1] = false;
					initProgress(timeSteps, nbQualitatifStates * 2, 0);
					lock[1] = true;
					lock[0] = true;
					final Map<Species, Set<SpeciesState>> possibleStates = findPossibleStateGrouped(es,
					        time * interval, automaton);

					int nbStates = 1;
					for (final Species s : possibleStates.keySet()) {
						nbStates *= possibleStates.get(s).size();
					}
					lock[1] = false;
					initProgress(timeSteps, nbStates * 2, nbStates);
					lock[1] = true;
					lock[0] = true;

					final List<Map<Species, SpeciesState>> allSituations = new ArrayList<Map<Species, SpeciesState>>(
					        nbStates);
					queryOneStateGrouped(speciesArray, statesArray, possibleStates, 0, allSituations);

					// A combination (A=a1, B=b2) gives E<> ( vA == order(a1) ) and ( vB ==
					// order(b2) ) and ( chrono.clock == t ); the lines follow allSituations order,
					// which the read loop repeats.
					String queryString = "";
					for (final Map<Species, SpeciesState> oneSituation : allSituations) {
						String query = "E<> ";
						for (final Species s : oneSituation.keySet()) {
							query += "( " + EcoSystemAutomatonGenerator.getStateVariableName(s) + " == "
							        + oneSituation.get(s).getOrder() + " ) and ";
						}
						query += "( " + EcoSystemAutomatonGenerator.getChronoName() + "."
						        + EcoSystemAutomatonGenerator.getClockName() + " == " + (time * interval) + " )"
						        + newline;
						queryString += query;
					}
					System.out.println(queryString);

					final File tempFile = createTempFile();
					Process process = null;
					try {
						final FileOutputStream fo = new FileOutputStream(tempFile);
						fo.write(queryString.getBytes());
						fo.close();

						process = createProcess(automaton, tempFile.getCanonicalPath());

						if (getStopOrder()) {
							throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
						}

						for (final Map<Species, SpeciesState> oneSituation : allSituations) {
							if (getStopOrder()) {
								throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
							}
							// The reader cache keeps lines read ahead, so the n-th call gets the
							// n-th combination's verdict.
							if (parseOneOutput(process.getInputStream(), false, null, null)) {
								for (final Species s : oneSituation.keySet()) {
									final List<Integer> integerList = result.get(s.getName())
									        .get(oneSituation.get(s).getName());
									integerList.set(time, integerList.get(time) + 1);
								}
							}

							progress();
						}

						drainInputStream(process.getInputStream());
					} catch (final Exception e) {
						// A failure at one time point is recorded, and the loop still goes on to
						// the earlier points.
						queryResult.setErrorMessage(e.getMessage());
					}
					destroyProcess(process);
					tempFile.delete();

					time--;
				}

				queryResult.setResult(result);
			} catch (final Exception e) {
				queryResult.setErrorMessage(e.getMessage());
			}

			lock[0] = lock[1] = false;

			return queryResult;
		} else {
			throw new IllegalArgumentException(EXCEPTION_MESSAGE_PARAMETER_ERROR);
		}
	}

	/** One reader per process stream, so that what one call reads ahead is there for the next. */
	private final Map<InputStream, BufferedReader> readers = Collections
	        .synchronizedMap(new WeakHashMap<InputStream, BufferedReader>());

	/**
	 * Weak keys let a reader go once its stream is no longer referenced. computeIfAbsent on the
	 * synchronized wrapper holds the map's lock, so parallel workers each get the reader for their
	 * own stream.
	 */
	private BufferedReader readerOf(final InputStream in) {
		return readers.computeIfAbsent(in, stream -> new BufferedReader(new InputStreamReader(stream)));
	}

	/**
	 * Skips lines until one contains satisfied and returns true unless that line also contains
	 * NOT. A line containing error before it, the end of the stream, or a stop become
	 * RuntimeExceptions with the translated message, and the outer catch rewraps any failure,
	 * keeping only its message.
	 */
	private boolean parseOneOutput(final InputStream in, final boolean generateTrace,
	        final Map<String, Map<Integer, Integer>> trace, final EcoSystem es) {
		final BufferedReader reader = readerOf(in);

		try {
			String line = reader.readLine();

			// The stop flag is polled at every line, so a stop ends a long read even if the
			// process keeps writing.
			while (!getStopOrder() && line != null && line.indexOf("satisfied") == -1) {
				if (line.indexOf("error") != -1) {
					System.out.println(line);
					System.out.println();
					throw new RuntimeException(EXCEPTION_MESSAGE_AUTOMATON_SYNTAX_ERROR);
				}
				line = reader.readLine();
			}

			if (getStopOrder()) {
				throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
			}

			if (line == null) {
				throw new RuntimeException(EXCEPTION_MESSAGE_RUNTIME_ERROR);
			}
			System.out.println(line);
			System.out.println();

			final String resultLine = line;

			// The trace comes after the verdict in the stream, so it is parsed before returning.
			if (generateTrace) {
				parseTrace(in, es, trace);
			}

			if (resultLine.indexOf("NOT") == -1) {
				return true;
			} else {
				return false;
			}
		} catch (final Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Rebuilds trace as id to (time to state order), seeded at time 0 with the initial state of
	 * every species and external force. A State: line is followed until the chrono clock
	 * assignment gives the current time. In a Transitions: block, the first line with '!' gives an
	 * id_stateIndex signal, which is recorded at that time. Unknown ids, non-numeric values and
	 * read errors are skipped; reading goes to the end of the stream.
	 */
	private void parseTrace(final InputStream in, final EcoSystem es,
	        final Map<String, Map<Integer, Integer>> trace) {
		if (trace != null) {
			trace.clear();
			for (final Species s : es.getSpecies()) {
				final Map<Integer, Integer> map = new ListMap<Integer, Integer>();
				map.put(0, s.getStateOrder(s.getInitialStateQ()));
				trace.put(s.getId(), map);
			}
			for (final ExternalForce ef : es.getExternalForce()) {
				final Map<Integer, Integer> map = new ListMap<Integer, Integer>();
				map.put(0, ef.getStateOrder(ef.getInitialStateQ()));
				trace.put(ef.getId(), map);
			}

			final BufferedReader reader = readerOf(in);
			try {
				int currentTime = 0;
				String line = reader.readLine();
				if (line != null) {
					System.out.println(line);
				}
				while (line != null) {
					if (line.indexOf("State:") != -1) {
						// The current state. Find the current time.
						final String chrono = EcoSystemAutomatonGenerator.getChronoName() + "."
						        + EcoSystemAutomatonGenerator.getClockName() + "=";
						while (line != null && line.indexOf(chrono) == -1) {
							line = reader.readLine();
							if (line != null) {
								System.out.println(line);
							}
						}

						if (line != null) {
							// For a line containing <chrono>.<clock>=12 x=3, begin is just after
							// '=' and end is the next space, so the time is 12; with no space the
							// rest of the line is taken.
							final int begin = line.indexOf(chrono) + chrono.length();
							int end = line.indexOf(' ', begin);
							if (end == -1) {
								end = line.length();
							}
							final String timeString = line.substring(begin, end);
							try {
								currentTime = Integer.parseInt(timeString);
							} catch (final NumberFormatException e) {
							}
						}
					} else if (line.indexOf("Transitions:") != -1) {
						// Searches for the first line with '!' before the next State: line. A
						// State: line ends the block with nothing recorded and, since line is not
						// advanced, the outer loop handles it next.
						int index = line.indexOf('!');
						boolean end = line.indexOf("State:") != -1;
						while (line != null && index == -1 && !end) {
							line = reader.readLine();
							if (line != null) {
								System.out.println(line);
							}
							if (line != null) {
								index = line.indexOf('!');
								end = line.indexOf("State:") != -1;
							}
						}

						if (line != null && index != -1 && !end) {
							// The signal is the word ending just before '!': s_2! gives s_2, which
							// is split at its first underscore into id s and state index 2.
							final int begin = line.lastIndexOf(' ', index) + 1;

							final String signal = line.substring(begin, index);
							final String id = signal.substring(0, signal.indexOf('_'));
							final String stateString = signal.substring(signal.indexOf('_') + 1);
							int stateIndex = -1;
							try {
								stateIndex = Integer.parseInt(stateString);
							} catch (final NumberFormatException e) {
							}

							if (stateIndex != -1) {
								try {
									// An id missing from trace yields null, and the resulting
									// exception is ignored; a later transition at the same time
									// replaces the earlier one.
									trace.get(id).put(currentTime, stateIndex);
								} catch (final NullPointerException e) {
								}
							}
						}
					} else {
						line = reader.readLine();
						if (line != null) {
							System.out.println(line);
						}
					}
				}
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Reads and discards lines to the end of the stream through the cached reader, so lines it
	 * already buffered are consumed too; read errors end it quietly.
	 */
	private void drainInputStream(final InputStream in) {
		final BufferedReader reader = readerOf(in);
		try {
			String line = reader.readLine();
			while (line != null) {
				line = reader.readLine();
			}
		} catch (final Exception e) {
		}
	}

	// ///////////////////////////////////////////
	// // Progress ///
	// ///////////////////////////////////////////

	private final Collection<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	/**
	 * Two-level counter: index 0 is the outer step and index 1 the inner step, while loops holds
	 * each level's total.
	 */
	private final int progress[] = new int[2];
	private final int loops[] = new int[2];
	/**
	 * lock[0] shields the outer level and lock[1] the inner level from initProgress; lock[0] also
	 * keeps queryTimedReachable from calling start.
	 */
	private final boolean lock[] = new boolean[2];
	private double percentage;

	private long startTime;
	private final Time restTime = new Time();

	/**
	 * Resets each unlocked level to its total and starting count; only an outer reset restarts the
	 * clock used for the remaining-time estimate.
	 */
	private void initProgress(final int prog0, final int prog1, final int current1) {
		if (!lock[0]) {
			loops[0] = prog0;
			progress[0] = 0;
			startTime = System.currentTimeMillis();
		}
		if (!lock[1]) {
			loops[1] = prog1;
			progress[1] = current1;
		}
	}

	/**
	 * Synchronized because worker threads report concurrently. The inner count carries into the
	 * outer one at its total: loops {3,4} with progress {1,3} becomes {2,0}, giving 8 of 12, or
	 * 66.7%. After 20000 ms that leaves 20000*4/8/1000 = 10 seconds. Listeners are notified on the
	 * calling thread.
	 */
	private synchronized void progress() {
		progress[1]++;
		if (progress[1] >= loops[1]) {
			progress[1] = 0;
			progress[0]++;
		}

		final int current = progress[0] * loops[1] + progress[1];
		final int total = loops[0] * loops[1];
		percentage = (double) current / (double) total * 100.00;

		final long currentTime = System.currentTimeMillis();
		final int totalTime = (int) ((currentTime - startTime) * (total - current) / current / 1000);
		restTime.setTime(totalTime);

		final ChangeEvent e = new ChangeEvent(this);
		for (final ChangeListener l : changeListeners) {
			l.stateChanged(e);
		}
	}

	@Override
	public double getProgress() {
		// Last percentage computed by progress.
		return percentage;
	}

	@Override
	public String getRestTime() {
		// Remaining time last estimated by progress.
		return restTime.toString();
	}

	// ///////////////////////////////////////////
	// // Listeners ///
	// ///////////////////////////////////////////

	@Override
	public void addProgressListener(final ChangeListener l) {
		// A null listener is ignored; the same listener added twice is notified twice.
		if (l != null) {
			changeListeners.add(l);
		}
	}

	@Override
	public void removeProgressListener(final ChangeListener l) {
		// ArrayList.remove drops only the first occurrence of a listener added more than once.
		if (l != null) {
			changeListeners.remove(l);
		}
	}

	@Override
	public void clearProgressListener(final ChangeListener l) {
		// Removes all listeners; the argument is not used.
		changeListeners.clear();
	}

}
