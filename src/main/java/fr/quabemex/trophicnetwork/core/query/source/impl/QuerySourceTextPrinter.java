package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.query.source.QuerySourceAlways;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceElement;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceNever;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourcePrinter;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceReachable;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceSynthesis;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceTimedReachable;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichDate;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichStates;

/**
 * Text rendering of the query sources, one line per query, as shown in the batch list of the
 * Query tab.
 */
public class QuerySourceTextPrinter implements QuerySourcePrinter {

	/**
	 * Final and checked in the constructor, so the print methods never test it for null.
	 */
	private final QuerySourceDOMAlgoFactory factory;

	/**
	 * Constructor
	 * 
	 * @param factory
	 *            the factory giving the algorithm of each query kind
	 * @throws IllegalArgumentException
	 *             if the factory is null
	 */
	public QuerySourceTextPrinter(QuerySourceDOMAlgoFactory factory) {
		// A null factory is refused here so that every print method can call it without checking.
		if (factory != null) {
			this.factory = factory;
		} else {
			throw new IllegalArgumentException(
					"Can not initiate printer without factory");
		}
	}

	/**
	 * Each method gets the algorithm for its query kind from the factory and asks it for the
	 * text. Null is returned when no algorithm is registered.
	 */
	@Override
	public String printQueryAlways(QuerySourceAlways query) {
		// A factory may return no algorithm for a kind. In that case prettyPrint returns null for
		// the query rather than throwing, as with every other kind.
		return prettyPrint(factory.getAlgoQueryAlways(), query);
	}

	@Override
	public String printQueryNever(QuerySourceNever query) {
		return prettyPrint(factory.getAlgoQueryNever(), query);
	}

	@Override
	public String printQueryReachable(QuerySourceReachable query) {
		return prettyPrint(factory.getAlgoQueryReachable(), query);
	}

	@Override
	public String printQueryTimedReachable(QuerySourceTimedReachable query) {
		return prettyPrint(factory.getAlgoQueryTimedReachable(), query);
	}

	@Override
	public String printQueryWhichDate(QuerySourceWhichDate query) {
		return prettyPrint(factory.getAlgoQueryWhichDate(), query);
	}

	@Override
	public String printQueryWhichState(QuerySourceWhichStates query) {
		return prettyPrint(factory.getAlgoQueryWhichState(), query);
	}

	@Override
	public String printQuerySynthesis(QuerySourceSynthesis query) {
		return prettyPrint(factory.getAlgoQuerySynthesis(), query);
	}

	/**
	 * Renders a query with the given algorithm.
	 */
	private static String prettyPrint(QuerySourceDOMElementIOAlgo algo,
			QuerySourceElement query) {
		// Null only when the factory has no algorithm. The query is handed over as given, so the
		// algorithm decides what a query of another kind or an incomplete one prints as.
		if (algo != null) {
			return algo.prettyPrint(query);
		}
		return null;
	}

}
