/*
 * Holds the species-to-states map and the date of a timed reachable query and sends writing and
 * printing to the timed reachable methods of a visitor or printer.
 */
package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.query.QueryType;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourcePrinter;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceTimedReachable;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of a specified state query at a given date (timed reachable)
 */
public class QuerySourceTimedReachableImpl implements QuerySourceTimedReachable {

	/**
	 * Null until setData gets a non-null map, then that same map object, not a copy.
	 */
	private Map<Species, Set<SpeciesState>> data;

	/**
	 * Stays null until setData receives a non-null date.
	 */
	private Integer time;

	@Override
	public QueryType getQueryType() {
		return TYPE;
	}

	@Override
	public void setData(Map<Species, Set<SpeciesState>> data1, Integer data2) {
		// Each input is checked on its own: a null map keeps the earlier map while a non-null date
		// is still stored, so one call can update only the date.
		if (data1 != null)
			data = data1;
		if (data2 != null)
			time = data2;
	}

	@Override
	public Map<Species, Set<SpeciesState>> getData1() {
		return data;
	}

	@Override
	public Integer getData2() {
		return time;
	}

	@Override
	public Element accept(Document doc, QuerySourceDOMVisitor qv) {
		// A null visitor yields null rather than an exception.
		if (qv != null)
			return qv.visitQueryTimedReachable(doc, this);
		return null;
	}

	@Override
	public String print(QuerySourcePrinter qv) {
		if (qv != null)
			return qv.printQueryTimedReachable(this);
		return null;
	}

}
