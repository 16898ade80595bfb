/*
 * Holds a single integer input and a list of string-to-string maps as the outcome of one
 * WHICHSTATES query. The result dispatches itself to a DOM visitor or a printer through the
 * visitQueryWhichState and printQueryWhichState callbacks. Each setter ignores null, which keeps
 * earlier values in place.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.QueryType;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultPrinter;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichStates;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implémentation d'une requete WHICHSTATES avec resultat
 * 
 */
public class QueryResultWhichStatesImpl extends QueryResultBaseImpl implements
		QueryResultWhichStates {

	/**
	 * Only input of this kind; null until setData is given a non-null integer.
	 */
	private Integer data;

	/**
	 * Each list element maps strings to strings; the list reference is stored as given.
	 */
	private List<Map<String, String>> result;

	@Override
	public QueryType getQueryType() {
		return TYPE;
	}

	@Override
	public Integer getData1() {
		return data;
	}

	@Override
	public Void getData2() {
		return null;
	}

	@Override
	public void setData(Integer data1, Void data2) {
		// The Void argument can only be null and is never read.
		if (data1 != null) {
			data = data1;
		}
	}

	@Override
	public List<Map<String, String>> getResult() {
		return result;
	}

	@Override
	public void setResult(List<Map<String, String>> result) {
		if (result != null) {
			this.result = result;
		}
	}

	@Override
	public Element accept(Document doc, QueryResultDOMVisitor qv) {
		if (qv != null) {
			return qv.visitQueryWhichState(doc, this);
		}
		// Returns null when no visitor is given.
		return null;
	}

	@Override
	public String print(QueryResultPrinter qv) {
		if (qv != null) {
			return qv.printQueryWhichState(this);
		}
		return null;
	}

}
