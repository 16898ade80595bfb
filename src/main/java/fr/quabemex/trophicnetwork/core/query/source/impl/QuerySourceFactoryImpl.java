/*
 * Keeps one shared factory that creates a fresh query source object on each call, one method per
 * query kind. The parse methods of the I/O classes get their empty query objects through this
 * factory interface and then fill them with setData.
 */
package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.query.source.QuerySourceAlways;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceNever;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceReachable;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceSynthesis;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceTimedReachable;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichDate;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichStates;

/**
 * Query source factory implementation
 */
public class QuerySourceFactoryImpl implements QuerySourceFactory {

	/**
	 * singleton
	 */
	private static final QuerySourceFactory instance = new QuerySourceFactoryImpl();

	/**
	 * Constructor
	 */
	protected QuerySourceFactoryImpl() {
		// protected constructor
	}

	/**
	 * Return the singleton of this class
	 * 
	 * @return the instance
	 */
	public static QuerySourceFactory getInstance() {
		// Created when the class is initialised, so every call returns the same object.
		return instance;
	}

	@Override
	public QuerySourceAlways newQueryAlways() {
		// Each call returns a new object with no data set yet; callers fill it through setData.
		return new QuerySourceAlwaysImpl();
	}

	@Override
	public QuerySourceReachable newQueryReachable() {
		return new QuerySourceReachableImpl();
	}

	@Override
	public QuerySourceNever newQueryNever() {
		return new QuerySourceNeverImpl();
	}

	@Override
	public QuerySourceTimedReachable newQueryTimedReachable() {
		// Used by the timed-reachable parse before any input is validated, so an object may be
		// created and then discarded.
		return new QuerySourceTimedReachableImpl();
	}

	@Override
	public QuerySourceSynthesis newQuerySynthesis() {
		return new QuerySourceSynthesisImpl();
	}

	@Override
	public QuerySourceWhichDate newQueryWhichDate() {
		return new QuerySourceWhichDateImpl();
	}

	@Override
	public QuerySourceWhichStates newQueryWhichState() {
		// The which-states parse calls this method before checking its input.
		return new QuerySourceWhichStatesImpl();
	}

}
