package fr.quabemex.trophicnetwork.core.query;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultAlways;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultNever;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultSynthesis;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultTimedReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichDate;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichStates;

import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeListener;

/**
 * Entry point for running verifier queries on an ecosystem; each query method returns a result
 * object typed by query kind, and progress is reported through ChangeListener callbacks.
 */
public interface QueryLauncher {

    /**
     * Sets the verifier exec path.
     *
     * @param verifierPath
     *            verifier exec path
     */
    public void setVerifierPath(String verifierPath);

    /**
     * Sets the number of process to use.
     *
     * @param nbProcess
     *            the number of process to use
     */
    public void setNBProcess(int nbProcess);

    /**
     * Gets the number of process to use.
     *
     * @return the number of process used by the queries
     */
    public int getNBProcess();

    /**
     * Gets the number of processor on the computer.
     *
     * @return the number of processor on the computer
     */
    public int getMaxNBProcess();

    /**
     * Stops the current analyzing process.
     */
    public void stop();

    /**
     * Query known species ALWAYS query.
     *
     * @param ecoSystem
     *            the ecosystem on which the query is runned
     * @param automaton
     *            the path of the automaton file
     * @param conditions
     *            the conditions that validate the query
     * @return a reference to the query results
     * @throws IllegalArgumentException
     *             the conditions are not a subset of (species, states) in the
     *             ecosystem
     * @throws RuntimeException
     *             public exception
     */
    public QueryResultAlways queryAlways(EcoSystem ecoSystem, String automaton,
            Map<Species, Set<SpeciesState>> conditions)
            throws IllegalArgumentException, RuntimeException;

    /**
     * Query the reachability for known species.
     *
     * @param ecoSystem
     *            the ecosystem on which the query is runned
     * @param automaton
     *            the path of the automaton file
     * @param conditions
     *            the conditions that validate the query
     * @return a reference to the query results
     * @throws IllegalArgumentException
     *             the conditions are not a subset of (species, states) in the
     *             ecosystem
     * @throws RuntimeException
     *             public exception
     */
    public QueryResultReachable queryReachable(EcoSystem ecoSystem,
            String automaton, Map<Species, Set<SpeciesState>> conditions)
            throws IllegalArgumentException, RuntimeException;

    /**
     * Query known species NEVER query.
     *
     * @param ecoSystem
     *            the ecosystem on which the query is runned
     * @param automaton
     *            the path of the automaton file
     * @param conditions
     *            the conditions that should never be valid
     * @return a reference to the query results
     * @throws IllegalArgumentException
     *             the conditions are not a subset of (species, states) in the
     *             ecosystem
     * @throws RuntimeException
     *             public exception
     */
    public QueryResultNever queryNever(EcoSystem ecoSystem, String automaton,
            Map<Species, Set<SpeciesState>> conditions)
            throws IllegalArgumentException, RuntimeException;

    /**
     * Query the reachability of known species within a time limit.
     *
     * @param ecoSystem
     *            the ecosystem on which the query is runned
     * @param automaton
     *            the path of the automaton file
     * @param conditions
     *            the conditions that validate the query
     * @param timePoint
     *            the time point
     * @param needModifyAutomaton
     *            whether the chrono limit of the automaton is set to the time point first
     * @param generateTrace
     *            whether the trace is read
     * @param trace
     *            filled with the trace when generateTrace is true
     * @return a reference to the query results
     * @throws IllegalArgumentException
     *             invalid parameter
     * @throws RuntimeException
     *             fails running the underlying algorithm
     */
    public QueryResultTimedReachable queryTimedReachable(EcoSystem ecoSystem,
            String automaton, Map<Species, Set<SpeciesState>> conditions,
            int timePoint, boolean needModifyAutomaton, boolean generateTrace,
            Map<String, Map<Integer, Integer>> trace)
            throws IllegalArgumentException, RuntimeException;

    /**
     * Query known species WHICH_DATE query.
     *
     * @param ecoSystem
     *            the ecosystem on which the query is runned
     * @param automaton
     *            the path of the automaton file
     * @param conditions
     *            the conditions that validate the query
     * @return a reference to the query results
     * @throws IllegalArgumentException
     *             the conditions are not a subset of (species, states) in the
     *             ecosystem
     * @throws RuntimeException
     *             public exception
     */
    public QueryResultWhichDate queryWhichDate(EcoSystem ecoSystem,
            String automaton, Map<Species, Set<SpeciesState>> conditions)
            throws IllegalArgumentException, RuntimeException;

    /**
     * Query for specific date which states query.
     *
     * @param ecoSystem
     *            the ecosystem on which the query is runned
     * @param automaton
     *            the path of the automaton file
     * @param date
     *            the date of the query
     * @return a reference to the query results
     * @throws IllegalArgumentException
     *             invalid parameter
     * @throws RuntimeException
     *             fails running the underlying algorithm
     */
    public QueryResultWhichStates queryWhichStates(EcoSystem ecoSystem,
            String automaton, int date) throws IllegalArgumentException,
            RuntimeException;

    /**
     * Generates a synthesis of each species.
     *
     * @param ecoSystem
     *            the ecosystem on which the query is runned
     * @param automaton
     *            the path of the automaton file
     * @return a reference to the query results
     * @throws IllegalArgumentException
     *             invalid parameter
     * @throws RuntimeException
     *             fails running the underlying algorithm
     */
    public QueryResultSynthesis generateSynthesis(EcoSystem ecoSystem,
            String automaton) throws IllegalArgumentException, RuntimeException;

    /**
     * Generates a synthesis of each state of each species.
     *
     * @param ecoSystem
     *            the ecosystem on which the query is runned
     * @param automaton
     *            the path of the automaton file
     * @return a reference to the query results
     * @throws IllegalArgumentException
     *             invalid parameter
     * @throws RuntimeException
     *             fails running the underlying algorithm
     */
    public QueryResultSynthesis generateSynthesisGrouped(EcoSystem ecoSystem,
            String automaton) throws IllegalArgumentException, RuntimeException;

    /**
     * Gets the current progression of the current running algorithm.
     *
     * @return the current progression of the current running algorithm
     */
    public double getProgress();

    /**
     * Gets the estimation of the rest time of the running algorithm.
     *
     * @return the estimation of the rest time
     */
    public String getRestTime();

    /**
     * Adds a listener that is called when a new progression of the algorithm is
     * available.
     *
     * @param listener
     *            the listener to add
     */
    public void addProgressListener(ChangeListener listener);

    /**
     * Removes a listener for the algorithm progression.
     *
     * @param listener
     *            the listener to remove
     */
    public void removeProgressListener(ChangeListener listener);

    /**
     * Clears all the listeners for the algorithm progression.
     *
     * @param listener
     *            the listener to remove
     */
    public void clearProgressListener(ChangeListener listener);

}
