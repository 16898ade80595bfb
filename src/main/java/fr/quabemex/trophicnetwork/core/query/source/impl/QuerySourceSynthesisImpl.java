/*
 * Stands for a synthesis query, which carries no data: it only reports its type and sends writing
 * and printing to the synthesis methods of a visitor or printer.
 */
package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.query.QueryType;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourcePrinter;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceSynthesis;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of a synthesis query, which has no input
 */
public class QuerySourceSynthesisImpl implements QuerySourceSynthesis {

	@Override
	public QueryType getQueryType() {
		return TYPE;
	}

	/**
	 * Synthesis queries have no input, so there is nothing to store.
	 */
	@Override
	public void setData(Void data1, Void data2) {
	}

	@Override
	public Void getData1() {
		return null;
	}

	@Override
	public Void getData2() {
		return null;
	}

	@Override
	public Element accept(Document doc, QuerySourceDOMVisitor qv) {
		// With a null visitor the result is null, and the batch save then fails as a whole with a
		// transformation error.
		if (qv != null)
			return qv.visitQuerySynthesis(doc, this);
		return null;
	}

	@Override
	public String print(QuerySourcePrinter qv) {
		if (qv != null)
			return qv.printQuerySynthesis(this);
		return null;
	}

}
