/*
 * Provides one algorithm object per query kind to the printers and DOM visitors, through one
 * shared instance reached via getInstance. Each algorithm is created once, when the factory is
 * built, and kept in a final field. Every getter therefore returns the same non-null object on
 * each call, and callers share these algorithms. The shared factory is created eagerly when the
 * class loads. A protected constructor still allows subclasses and package classes to build
 * separate factories, each with its own algorithm objects.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo;

/**
 * Implémentation d'une factory
 * 
 */
public class QueryResultXMLAlgoFactory implements QueryResultDOMAlgoFactory {

	/**
	 * Algo
	 */
	private final QueryResultDOMElementIOAlgo algoQueryAlways = new IOAlgoQueryResultAlways();
	/**
	 * Each field is final and set with new, so no getter of this factory ever returns null.
	 */
	private final QueryResultDOMElementIOAlgo algoQueryNever = new IOAlgoQueryResultNever();
	private final QueryResultDOMElementIOAlgo algoQueryReachable = new IOAlgoQueryResultReachable();
	private final QueryResultDOMElementIOAlgo algoQueryTimedReachable = new IOAlgoQueryResultTimedReachable();
	private final QueryResultDOMElementIOAlgo algoQueryWhichDate = new IOAlgoQueryResultWhichDate();
	private final QueryResultDOMElementIOAlgo algoQueryWhichState = new IOAlgoQueryResultWhichStates();
	private final QueryResultDOMElementIOAlgo algoQuerySynthesis = new IOAlgoQueryResultSynthesis();

	/**
	 * Unique instance of factory
	 */
	private final static QueryResultDOMAlgoFactory instance = new QueryResultXMLAlgoFactory();

	/**
	 * Constructeur
	 */
	protected QueryResultXMLAlgoFactory() {
		// Factory constructor

	}

	/**
	 * Returns the eagerly built shared factory, the same object on each call.
	 */
	public static QueryResultDOMAlgoFactory getInstance() {
		return instance;
	}

	@Override
	public QueryResultDOMElementIOAlgo getAlgoQueryAlways() {
		// The same algorithm object is returned on every call and shared by all callers.
		return algoQueryAlways;
	}

	@Override
	public QueryResultDOMElementIOAlgo getAlgoQueryReachable() {
		return algoQueryReachable;
	}

	@Override
	public QueryResultDOMElementIOAlgo getAlgoQueryNever() {
		return algoQueryNever;
	}

	@Override
	public QueryResultDOMElementIOAlgo getAlgoQueryTimedReachable() {
		return algoQueryTimedReachable;
	}

	@Override
	public QueryResultDOMElementIOAlgo getAlgoQuerySynthesis() {
		return algoQuerySynthesis;
	}

	@Override
	public QueryResultDOMElementIOAlgo getAlgoQueryWhichDate() {
		return algoQueryWhichDate;
	}

	@Override
	public QueryResultDOMElementIOAlgo getAlgoQueryWhichState() {
		// The getter name is singular but returns the algorithm built for WhichStates results.
		return algoQueryWhichState;
	}

}
