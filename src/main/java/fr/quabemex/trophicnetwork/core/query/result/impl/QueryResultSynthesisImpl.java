/*
 * Holds two integer inputs and a nested-map outcome for one SYNTHESIS query, and sends itself to a
 * DOM visitor or a printer through the synthesis callbacks. The two inputs are stored together or
 * not at all, and a null outcome is ignored, so earlier values stay in place after a call with
 * null.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.QueryType;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultPrinter;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultSynthesis;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implémentation d'une requête SYNTHESIS avec résultat
 * 
 */
public class QueryResultSynthesisImpl extends QueryResultBaseImpl implements
		QueryResultSynthesis {

	/**
	 * data1 and data2 are always updated as a pair by setData and are null until its first
	 * accepted call.
	 */
	private Integer data1;
	private Integer data2;

	/**
	 * Outer key to inner key to a list of integers; the map reference given to setResult is stored
	 * directly.
	 */
	private Map<String, Map<String, List<Integer>>> result;

	@Override
	public QueryType getQueryType() {
		return TYPE;
	}

	@Override
	public Integer getData1() {
		return data1;
	}

	@Override
	public Integer getData2() {
		return data2;
	}

	@Override
	public void setData(Integer data1, Integer data2) {
		// If either argument is null, neither is stored: setData(3, null) leaves both earlier
		// values untouched.
		if (data1 != null && data2 != null) {
			this.data1 = data1;
			this.data2 = data2;
		}
	}

	@Override
	public Map<String, Map<String, List<Integer>>> getResult() {
		return result;
	}

	@Override
	public void setResult(Map<String, Map<String, List<Integer>>> result) {
		if (result != null) {
			this.result = result;
		}
	}

	@Override
	public Element accept(Document doc, QueryResultDOMVisitor qv) {
		if (qv != null) {
			return qv.visitQuerySynthesis(doc, this);
		}
		return null;
	}

	@Override
	public String print(QueryResultPrinter qv) {
		if (qv != null) {
			return qv.printQuerySynthesis(this);
		}
		// Without a printer, null is returned.
		return null;
	}

}
