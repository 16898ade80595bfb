/*
 * Creates empty result objects for the seven query kinds, a new object on every call, behind one
 * shared factory reached through getInstance. That instance is built eagerly when the class is
 * loaded. The constructor is protected, so classes in this package and subclasses can still create
 * further factories beside the shared one. Callers fill each new result through its setData and
 * setResult methods before visiting or printing it.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResultAlways;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultNever;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultSynthesis;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultTimedReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichDate;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichStates;

/**
 * Implémentation d'une factory pour créer une requête
 * 
 */
public class QueryResultFactoryImpl implements QueryResultFactory {

	/**
	 * Seule instance possible de la factory (singleton)
	 */
	private final static QueryResultFactory instance = new QueryResultFactoryImpl();

	/**
	 * Constructeur
	 */
	protected QueryResultFactoryImpl() {
	}

	/**
	 * 
	 * @return the only QueryResultFactoryImpl instance.
	 * @see QueryResultFactoryImpl
	 */
	public static QueryResultFactory getInstance() {
		// Returns the same object on every call, typed as the interface rather than this class.
		return instance;
	}

	@Override
	public QueryResultAlways newQueryAlways() {
		// Each call yields a fresh object whose data, outcome, trace and error message are all
		// null until set.
		return new QueryResultAlwaysImpl();
	}

	@Override
	public QueryResultReachable newQueryReachable() {
		return new QueryResultReachableImpl();
	}

	@Override
	public QueryResultNever newQueryNever() {

		return new QueryResultNeverImpl();
	}

	@Override
	public QueryResultTimedReachable newQueryTimedReachable() {

		return new QueryResultTimedReachableImpl();
	}

	@Override
	public QueryResultSynthesis newQuerySynthesis() {

		return new QueryResultSynthesisImpl();
	}

	@Override
	public QueryResultWhichDate newQueryWhichDate() {

		return new QueryResultWhichDateImpl();
	}

	@Override
	public QueryResultWhichStates newQueryWhichState() {

		// Builds the WhichStates implementation even though the method name uses the singular
		// form.
		return new QueryResultWhichStatesImpl();
	}

}
