package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResultAlways;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultElement;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultNever;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultSynthesis;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultTimedReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichDate;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichStates;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Visitor implementation generating the XML element of each query result kind through the
 * algorithm that the factory gives for that kind.
 */
public class QueryResultXMLVisitor implements QueryResultDOMVisitor {

	/**
	 * Final and checked in the constructor, so the visit methods never test it for null.
	 */
	private final QueryResultDOMAlgoFactory factory;

	/**
	 * Constructor
	 * 
	 * @param factory
	 *            the factory giving the algorithm of each query kind
	 * @throws IllegalArgumentException
	 *             if the factory is null
	 */
	public QueryResultXMLVisitor(QueryResultDOMAlgoFactory factory) {
		// Rejecting null here lets every visit method call the factory without a null test.
		if (factory == null) {
			throw new IllegalArgumentException(
					"Can not initiate visitor without factory.");
		}
		this.factory = factory;
	}

	/**
	 * Each method gets the algorithm for its query kind from the factory; when the factory has
	 * none, the query produces no element and null is returned.
	 */
	@Override
	public Element visitQueryAlways(Document document, QueryResultAlways query) {
		return generate(factory.getAlgoQueryAlways(), document, query);
	}

	@Override
	public Element visitQueryNever(Document document, QueryResultNever query) {
		return generate(factory.getAlgoQueryNever(), document, query);
	}

	@Override
	public Element visitQueryReachable(Document document, QueryResultReachable query) {
		return generate(factory.getAlgoQueryReachable(), document, query);
	}

	@Override
	public Element visitQueryTimedReachable(Document document, QueryResultTimedReachable query) {
		return generate(factory.getAlgoQueryTimedReachable(), document, query);
	}

	@Override
	public Element visitQueryWhichDate(Document document, QueryResultWhichDate query) {
		return generate(factory.getAlgoQueryWhichDate(), document, query);
	}

	@Override
	public Element visitQueryWhichState(Document document, QueryResultWhichStates query) {
		return generate(factory.getAlgoQueryWhichState(), document, query);
	}

	@Override
	public Element visitQuerySynthesis(Document document, QueryResultSynthesis query) {
		return generate(factory.getAlgoQuerySynthesis(), document, query);
	}

	/**
	 * Generates the element of a query with the given algorithm.
	 */
	private static Element generate(QueryResultDOMElementIOAlgo algo,
			Document document, QueryResultElement query) {
		// A kind with no algorithm yields null. SaveLoadQueryResultXML.save treats that null as a
		// failure of the whole save.
		if (algo != null) {
			return algo.generate(document, query);
		}
		return null;
	}

}
