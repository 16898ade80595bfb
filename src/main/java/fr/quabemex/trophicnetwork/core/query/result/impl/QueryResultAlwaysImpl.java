/*
 * Holds the input and the boolean outcome of one alwaysReachable query, and hands itself to a DOM
 * visitor or a printer by double dispatch. Both accept and print call the visitor method written
 * for this type and pass this object to it. Every setter here ignores null, so a stored value can
 * be replaced by another non-null value but never cleared.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.QueryType;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultAlways;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultPrinter;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implémentation d'une requête alwaysReachable avec résultat
 * 
 */
public class QueryResultAlwaysImpl extends QueryResultBaseImpl implements
		QueryResultAlways {

	/**
	 * Stays null until setData receives a non-null map; the reference passed in is kept as is, not
	 * copied.
	 */
	private Map<String, Collection<String>> data;

	private Boolean result;

	@Override
	public QueryType getQueryType() {
		// TYPE is not declared in this class, so it comes from a supertype and is the same for
		// every instance.
		return TYPE;
	}

	@Override
	public Map<String, Collection<String>> getData1() {
		return data;
	}

	@Override
	public Void getData2() {
		return null;
	}

	@Override
	public void setData(Map<String, Collection<String>> data1, Void data2) {
		// The second argument is of type Void, so it can only be null and is ignored.
		if (data1 != null) {
			data = data1;
		}

	}

	@Override
	public Boolean getResult() {
		return result;
	}

	@Override
	public void setResult(Boolean result) {
		// A null outcome is ignored, so getResult returns null only until a first non-null value
		// is set.
		if (result != null) {
			this.result = result;
		}
	}

	@Override
	public Element accept(Document doc, QueryResultDOMVisitor qv) {
		if (qv != null) {
			return qv.visitQueryAlways(doc, this);
		}
		// Without a visitor no element is built, and the caller receives null instead of an
		// exception.
		return null;
	}

	@Override
	public String print(QueryResultPrinter qv) {
		if (qv != null) {
			return qv.printQueryAlways(this);
		}
		return null;
	}
}
