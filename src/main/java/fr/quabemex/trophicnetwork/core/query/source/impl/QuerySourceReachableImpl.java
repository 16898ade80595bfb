/*
 * Holds the species-to-states map of a reachable query and sends writing and printing to the
 * reachable methods of a visitor or printer, which pick the reachable algorithm from their
 * factory.
 */
package fr.quabemex.trophicnetwork.core.query.source.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.query.QueryType;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceDOMVisitor;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourcePrinter;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceReachable;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of a specified state query (reachable)
 */
public class QuerySourceReachableImpl implements QuerySourceReachable {

	/**
	 * Null until setData gets a non-null map; it then holds that same map object, not a copy.
	 */
	private Map<Species, Set<SpeciesState>> data;

	@Override
	public QueryType getQueryType() {
		return TYPE;
	}

	@Override
	public void setData(Map<Species, Set<SpeciesState>> data1, Void data2) {
		// A null first input is ignored, so it never clears a map set earlier; the Void second
		// input is unused.
		if (data1 != null)
			data = data1;
	}

	@Override
	public Map<Species, Set<SpeciesState>> getData1() {
		return data;
	}

	@Override
	public Void getData2() {
		return null;
	}

	@Override
	public Element accept(Document doc, QuerySourceDOMVisitor qv) {
		// With a null visitor the element is null, and the batch save then fails as a whole.
		if (qv != null)
			return qv.visitQueryReachable(doc, this);
		return null;
	}

	@Override
	public String print(QuerySourcePrinter qv) {
		if (qv != null)
			return qv.printQueryReachable(this);
		return null;
	}

}
