/*
 * Holds the input and the integer outcome of one WHICHDATE query, and dispatches itself to a DOM
 * visitor or a printer through the which-date callbacks. Setters skip null, so earlier input or
 * outcome survives a call made with null.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.QueryType;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultPrinter;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichDate;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implémentation d'une requête WHICHDATE avec résultat
 * 
 */
public class QueryResultWhichDateImpl extends QueryResultBaseImpl implements
		QueryResultWhichDate {

	/**
	 * Map from a string key to a collection of strings, null until setData receives a non-null
	 * map.
	 */
	private Map<String, Collection<String>> data;

	private Integer result;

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
		// There is no second input for this kind; the Void slot can hold nothing but null.
		return null;
	}

	@Override
	public void setData(Map<String, Collection<String>> data1, Void data2) {
		if (data1 != null) {
			data = data1;
		}

	}

	@Override
	public Integer getResult() {
		return result;
	}

	/**
	 * Unlike the boolean kinds, the outcome here is an Integer; null is ignored and keeps the
	 * earlier value.
	 */
	@Override
	public void setResult(Integer result) {
		if (result != null) {
			this.result = result;
		}
	}

	@Override
	public Element accept(Document doc, QueryResultDOMVisitor qv) {
		if (qv != null) {
			return qv.visitQueryWhichDate(doc, this);
		}
		return null;
	}

	@Override
	public String print(QueryResultPrinter qv) {
		if (qv != null) {
			return qv.printQueryWhichDate(this);
		}
		// A null printer yields null instead of an exception.
		return null;
	}

}
