package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMElementIOAlgo;

/**
 * Factory of the XML algorithms of the query sources: one shared algorithm object per query kind.
 */
public class QuerySourceXMLAlgoFactory implements QuerySourceDOMAlgoFactory {

	/**
	 * One algorithm object per query kind, created once and shared by every printer, visitor and
	 * loader that uses this factory.
	 */
	private final QuerySourceDOMElementIOAlgo algoQueryAlways = new IOAlgoQuerySourceAlways();
	private final QuerySourceDOMElementIOAlgo algoQueryNever = new IOAlgoQuerySourceNever();
	private final QuerySourceDOMElementIOAlgo algoQueryReachable = new IOAlgoQuerySourceReachable();
	private final QuerySourceDOMElementIOAlgo algoQueryTimedReachable = new IOAlgoQuerySourceTimedReachable();
	private final QuerySourceDOMElementIOAlgo algoQueryWhichDate = new IOAlgoQuerySourceWhichDate();
	private final QuerySourceDOMElementIOAlgo algoQueryWhichState = new IOAlgoQuerySourceWhichStates();
	private final QuerySourceDOMElementIOAlgo algoQuerySynthesis = new IOAlgoQuerySourceSynthesis();

	/**
	 * Unique instance of the factory
	 */
	private final static QuerySourceDOMAlgoFactory instance = new QuerySourceXMLAlgoFactory();

	/**
	 * Constructor
	 */
	protected QuerySourceXMLAlgoFactory() {
		// protected constructor
	}

	/**
	 * Return the singleton of this class
	 * 
	 * @return the instance
	 */
	public static QuerySourceDOMAlgoFactory getInstance() {
		// Returns the same object on every call, so every caller of getInstance shares one set of
		// algorithms. A subclass built through the protected constructor gets its own set.
		return instance;
	}

	@Override
	public QuerySourceDOMElementIOAlgo getAlgoQueryAlways() {
		// Never null for this factory, because every algorithm field is final and set at
		// construction. The null checks in the visitor and printer only matter for other
		// factories.
		return algoQueryAlways;
	}

	@Override
	public QuerySourceDOMElementIOAlgo getAlgoQueryNever() {
		return algoQueryNever;
	}

	@Override
	public QuerySourceDOMElementIOAlgo getAlgoQueryReachable() {
		return algoQueryReachable;
	}

	@Override
	public QuerySourceDOMElementIOAlgo getAlgoQueryTimedReachable() {
		return algoQueryTimedReachable;
	}

	@Override
	public QuerySourceDOMElementIOAlgo getAlgoQueryWhichDate() {
		return algoQueryWhichDate;
	}

	@Override
	public QuerySourceDOMElementIOAlgo getAlgoQueryWhichState() {
		return algoQueryWhichState;
	}

	@Override
	public QuerySourceDOMElementIOAlgo getAlgoQuerySynthesis() {
		return algoQuerySynthesis;
	}

}
