/*
 * Holds the input and the boolean outcome of one reachable query, and passes itself to a DOM
 * visitor or a printer through the reachable-specific callbacks. Every setter skips null, so a
 * stored map or outcome can be replaced only by another non-null value.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.QueryType;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultPrinter;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultReachable;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implémentation d'une requête reachable avec résultat
 * 
 */
public class QueryResultReachableImpl extends QueryResultBaseImpl implements
		QueryResultReachable {

	/**
	 * Map from a string key to a collection of strings, held by reference and null until first
	 * set.
	 */
	private Map<String, Collection<String>> data;

	private Boolean result;

	@Override
	public QueryType getQueryType() {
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

	/**
	 * The Void parameter admits only null and plays no part here.
	 */
	@Override
	public void setData(Map<String, Collection<String>> data1, Void data2) {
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
		// Skipping null keeps an earlier outcome, so getResult returns null only before the first
		// non-null call.
		if (result != null) {
			this.result = result;
		}
	}

	@Override
	public Element accept(Document doc, QueryResultDOMVisitor qv) {
		if (qv != null) {
			return qv.visitQueryReachable(doc, this);
		}
		return null;
	}

	@Override
	public String print(QueryResultPrinter qv) {
		if (qv != null) {
			return qv.printQueryReachable(this);
		}
		// A null printer gives a null string rather than an exception.
		return null;
	}

}
