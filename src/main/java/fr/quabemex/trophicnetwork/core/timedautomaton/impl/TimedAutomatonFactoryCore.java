package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonFactory;

import java.security.InvalidParameterException;

/**
 * Builds the plain model objects, with no presentation.
 */
public class TimedAutomatonFactoryCore implements TimedAutomatonFactory {

	/**
	 * Eagerly created singleton; the protected constructor still lets subclasses create other
	 * factories.
	 */
	private static TimedAutomatonFactory instance = new TimedAutomatonFactoryCore();

	/**
	 * Protected so that a subclass factory can build other classes, for example locations with a
	 * presentation, through the same interface.
	 */
	protected TimedAutomatonFactoryCore() {
	}

	/**
	 * Get the shared factory.
	 * 
	 * @return the factory.
	 */
	public static TimedAutomatonFactory getInstance() {
		return instance;
	}

	/**
	 * Create a location of type NORMAL with an empty name and invariant, or null if the id is
	 * null.
	 */
	@Override
	public Location newLocation(String id) {
		// The defaults are passed to the full overload, so both ways of creating a location share
		// one code path.
		return newLocation(id, "", "", Location.Type.NORMAL);
	}

	/**
	 * Create a location, or null if the id is null.
	 */
	@Override
	public Location newLocation(String id, String name, String invariant, Location.Type type) {
		// Constructors signal invalid parameters with InvalidParameterException; every factory
		// method turns that into a null return, so callers must check for null.
		try {
			// LocationImpl throws only for a null id, so null here means the id was null.
			return new LocationImpl(id, name, invariant, type);
		} catch (InvalidParameterException e) {
			return null;
		}
	}

	/**
	 * Create an edge, or null if an end is null or both ends match.
	 */
	@Override
	public Edge newEdge(Location from, Location to) {
		try {
			return new EdgeImpl(from, to);
		} catch (InvalidParameterException e) {
			return null;
		}
	}

	/**
	 * Create an edge with its labels, or null if an end is null or both ends match.
	 */
	@Override
	public Edge newEdge(String id, String select, String guard, String sync, String update, Location from, Location to) {
		try {
			return new EdgeImpl(id, select, guard, sync, update, from, to);
		} catch (InvalidParameterException e) {
			return null;
		}
	}

	/**
	 * Create an empty automaton.
	 */
	@Override
	public TimedAutomaton newTimedAutomaton(String name) {
		// The name is not checked, so it may be null.
		return new TimedAutomatonImpl(name);
	}

	/**
	 * Create an empty system.
	 */
	@Override
	public TimedAutomatonConfig newConfigAutomaton() {
		return new TimedAutomatonConfigImpl();
	}

}
