/*
 * Holds the input of one TIMEDREACHABLE query, which is a map of string collections plus an
 * integer, together with its boolean outcome. The result sends itself to a DOM visitor or a
 * printer through the timed-reachable callbacks. Setters ignore null; setData stores its two
 * arguments only when both are non-null. toString builds a one-line summary from translated labels
 * and the text form of both inputs.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.QueryType;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultPrinter;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultTimedReachable;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implémentation d'une requête TIMEDREACHABLE avec resultat
 * 
 */
public class QueryResultTimedReachableImpl extends QueryResultBaseImpl
		implements QueryResultTimedReachable {

	/**
	 * Map from a string key to a collection of strings, stored by reference and always set
	 * together with data2.
	 */
	private Map<String, Collection<String>> data1;

	/**
	 * Integer half of the input; it is null exactly when data1 is, since setData writes both or
	 * neither.
	 */
	private Integer data2;

	private Boolean result;

	@Override
	public QueryType getQueryType() {
		return TYPE;
	}

	@Override
	public Map<String, Collection<String>> getData1() {
		return data1;
	}

	@Override
	public Integer getData2() {
		return data2;
	}

	@Override
	public void setData(Map<String, Collection<String>> data1, Integer data2) {
		// A call such as setData(map, null) stores nothing, so a map cannot be recorded without
		// its integer.
		if (data1 != null && data2 != null) {
			this.data1 = data1;
			this.data2 = data2;
		}
	}

	@Override
	public Boolean getResult() {
		return result;
	}

	@Override
	public void setResult(Boolean result) {
		if (result != null) {
			this.result = result;
		}
	}

	@Override
	public Element accept(Document doc, QueryResultDOMVisitor qv) {
		if (qv != null) {
			return qv.visitQueryTimedReachable(doc, this);
		}
		// No visitor means no element is built, and null is returned.
		return null;
	}

	@Override
	public String print(QueryResultPrinter qv) {
		if (qv != null) {
			return qv.printQueryTimedReachable(this);
		}
		return null;
	}

	@Override
	public String toString() {
		// Builds translated label, colon, translated label, colon, text of data1, translated
		// label, colon and space, then text of data2. Each label goes through
		// Translator.translate, so the words depend on its output. No separator is placed between
		// the text of data1 and the time label.
		return new StringBuilder().append(Translator.translate("Timed Reachable Query")).append(":")
				.append(Translator.translate("States")).append(":")
				.append(IOAlgoDataProcessor.printDataInText(getData1()))
				.append(Translator.translate("Time")).append(": ")
				.append(IOAlgoDataProcessor.printDataInText(getData2())).toString();
	}

}
