/*
 * Renders query results as plain-text strings by handing them to per-kind algorithm objects taken
 * from a QueryResultDOMAlgoFactory. A result's print method calls back the matching printQuery
 * method here. That method fetches the algorithm for the result's kind and returns what printText
 * makes of the result. The factory must be non-null at construction and cannot change afterwards.
 * Each method returns null when the factory has no algorithm for that kind. The code matches the
 * HTML printer except that it calls printText.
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
 * Implémentation d'un affichage "texte" du résultat d'une requête
 * 
 */

public class QueryResultTextPrinter implements QueryResultPrinter {

	/**
	 * Supplies the algorithm for each query kind; final and checked for null in the constructor.
	 */
	private final QueryResultDOMAlgoFactory factory;

	/**
	 * Constructeur
	 * 
	 * @param factory
	 */
	public QueryResultTextPrinter(QueryResultDOMAlgoFactory factory) {
		// Throwing on null here means the print methods below can use the factory without guarding
		// it.
		if (factory != null) {
			this.factory = factory;
		} else {
			throw new IllegalArgumentException(
					"Can not initiate visitor without factory");
		}
	}

	@Override
	public String printQueryAlways(QueryResultAlways query) {
		// The lookup runs on every call; the algorithm is not stored in this printer.
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQueryAlways();
		if (algo != null) {
			return algo.printText(query);
		}
		// Null means no text could be produced for this kind, and callers must handle it.
		return null;
	}

	@Override
	public String printQueryReachable(QueryResultReachable query) {
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQueryReachable();
		if (algo != null) {
			return algo.printText(query);
		}

		return null;
	}

	@Override
	public String printQueryNever(QueryResultNever query) {
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQueryNever();
		if (algo != null) {
			return algo.printText(query);
		}

		return null;
	}

	@Override
	public String printQueryTimedReachable(QueryResultTimedReachable query) {

		// The query goes to printText unchanged, even when it is null.
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQueryTimedReachable();
		if (algo != null) {
			return algo.printText(query);
		}

		return null;
	}

	@Override
	public String printQuerySynthesis(QueryResultSynthesis query) {
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQuerySynthesis();
		if (algo != null) {
			return algo.printText(query);
		}

		return null;
	}

	@Override
	public String printQueryWhichDate(QueryResultWhichDate query) {
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQueryWhichDate();
		if (algo != null) {
			return algo.printText(query);
		}

		return null;
	}

	@Override
	public String printQueryWhichState(QueryResultWhichStates query) {
		// The singular factory method returns the algorithm for WhichStates results.
		QueryResultDOMElementIOAlgo algo = factory.getAlgoQueryWhichState();
		if (algo != null) {
			return algo.printText(query);
		}

		return null;
	}
}
