/*
 * Holds the date of a which-states query as its first input, unlike timed reachable where the date
 * is second, and sends writing and printing to the which-state methods of a visitor or printer.
 */
package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.query.QueryType;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourcePrinter;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichStates;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of a stable situations query at a given date (which states)
 */
public class QuerySourceWhichStatesImpl implements QuerySourceWhichStates {

	/**
	 * Stays null until setData receives a non-null date.
	 */
	private Integer time;

	@Override
	public QueryType getQueryType() {
		return TYPE;
	}

	@Override
	public void setData(Integer data1, Void data2) {
		// A null date is ignored, so a date once set can not be cleared through setData.
		if (data1 != null)
			time = data1;
	}

	@Override
	public Integer getData1() {
		return time;
	}

	@Override
	public Void getData2() {
		return null;
	}

	@Override
	public Element accept(Document doc, QuerySourceDOMVisitor qv) {
		// A null visitor gives a null element.
		if (qv != null)
			return qv.visitQueryWhichState(doc, this);
		return null;
	}

	@Override
	public String print(QuerySourcePrinter qv) {
		if (qv != null)
			return qv.printQueryWhichState(this);
		return null;
	}

}
