/*
 * Renders query results as HTML strings by handing them to per-kind algorithm objects taken from a
 * QueryResultDOMAlgoFactory. A result's print method calls back the matching printQuery method
 * here. That method fetches the algorithm for the result's kind from the factory and returns what
 * printHtml makes of the result. The factory is fixed at construction and must be non-null. Each
 * method returns null when the factory offers no algorithm for that kind.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResultAlways;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultNever;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultPrinter;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultSynthesis;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultTimedReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichDate;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichStates;

/**
 * Implémentation d'un affichage "HTML" du résultat d'une requête
 * 
 */

public class QueryResultHTMLPrinter implements QueryResultPrinter {

	/**
	 * Source of one algorithm per query kind; set once and never null after construction.
	 */
	private final QueryResultDOMAlgoFactory factory;

	/**
	 * Constructeur
	 * 
	 * @param factory
	 */
	public QueryResultHTMLPrinter(QueryResultDOMAlgoFactory factory) {
		// Rejecting null here is what allows every print method to call the factory without a
		// check.
		if (factory != null) {
			this.factory = factory;
		} else {
			throw new IllegalArgumentException(
					"Can not initiate visitor without factory");
		}
	}

	@Override
	public String printQueryAlways(QueryResultAlways query) {
		// The algorithm is fetched from the factory on each call rather than kept in a field.
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQueryAlways();
		if (algo != null) {
			return algo.printHtml(query);
		}
		// Null signals that no HTML could be produced for this kind; the caller gets null, not an
		// exception.
		return null;
	}

	@Override
	public String printQueryReachable(QueryResultReachable query) {
		// Same lookup-then-print path as for alwaysReachable, using the reachable algorithm.
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQueryReachable();
		if (algo != null) {
			return algo.printHtml(query);
		}

		return null;
	}

	@Override
	public String printQueryNever(QueryResultNever query) {
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQueryNever();
		if (algo != null) {
			return algo.printHtml(query);
		}

		return null;
	}

	@Override
	public String printQueryTimedReachable(QueryResultTimedReachable query) {

		// The query is passed on unchanged; a null query reaches printHtml as null.
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQueryTimedReachable();
		if (algo != null) {
			return algo.printHtml(query);
		}

		return null;
	}

	@Override
	public String printQuerySynthesis(QueryResultSynthesis query) {
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQuerySynthesis();
		if (algo != null) {
			return algo.printHtml(query);
		}

		return null;
	}

	@Override
	public String printQueryWhichDate(QueryResultWhichDate query) {
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQueryWhichDate();
		if (algo != null) {
			return algo.printHtml(query);
		}

		return null;
	}

	@Override
	public String printQueryWhichState(QueryResultWhichStates query) {
		// The factory method uses the singular form while the result type is WhichStates.
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQueryWhichState();
		if (algo != null) {
			return algo.printHtml(query);
		}

		return null;
	}
}
