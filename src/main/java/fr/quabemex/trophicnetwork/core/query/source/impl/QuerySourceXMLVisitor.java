package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.query.source.QuerySourceAlways;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceElement;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceNever;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceReachable;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceSynthesis;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceTimedReachable;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichDate;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichStates;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Visitor implementation generating the XML element of each query source kind through the
 * algorithm that the factory gives for that kind.
 */
public class QuerySourceXMLVisitor implements QuerySourceDOMVisitor {

	/**
	 * Final and checked in the constructor, so the visit methods never test it for null.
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
	public QuerySourceXMLVisitor(QuerySourceDOMAlgoFactory factory) {
		// Failing at construction makes a missing factory show up where the visitor is built, not
		// at the first save.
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
	public Element visitQueryAlways(Document document, QuerySourceAlways query) {
		// The factory is asked again on every visit rather than cached, so this visitor always
		// uses whatever algorithm the factory currently returns for the kind.
		return generate(factory.getAlgoQueryAlways(), document, query);
	}

	@Override
	public Element visitQueryNever(Document document, QuerySourceNever query) {
		return generate(factory.getAlgoQueryNever(), document, query);
	}

	@Override
	public Element visitQueryReachable(Document document, QuerySourceReachable query) {
		return generate(factory.getAlgoQueryReachable(), document, query);
	}

	@Override
	public Element visitQueryTimedReachable(Document document, QuerySourceTimedReachable query) {
		return generate(factory.getAlgoQueryTimedReachable(), document, query);
	}

	@Override
	public Element visitQueryWhichDate(Document document, QuerySourceWhichDate query) {
		return generate(factory.getAlgoQueryWhichDate(), document, query);
	}

	@Override
	public Element visitQueryWhichState(Document document, QuerySourceWhichStates query) {
		return generate(factory.getAlgoQueryWhichState(), document, query);
	}

	@Override
	public Element visitQuerySynthesis(Document document, QuerySourceSynthesis query) {
		return generate(factory.getAlgoQuerySynthesis(), document, query);
	}

	/**
	 * Generates the element of a query with the given algorithm.
	 */
	private static Element generate(QuerySourceDOMElementIOAlgo algo,
			Document document, QuerySourceElement query) {
		// Null when the factory has no algorithm for the kind. The algorithm itself returns null
		// for a query of another kind or an incomplete one, and the save treats either null as a
		// failure.
		if (algo != null) {
			// The element is created in the document but not attached. The caller must append it.
			return algo.generate(document, query);
		}
		return null;
	}

}
