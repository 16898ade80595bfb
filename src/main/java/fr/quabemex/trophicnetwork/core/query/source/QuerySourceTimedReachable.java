package fr.quabemex.trophicnetwork.core.query.source;

import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.query.QueryType;

import java.util.Map;
import java.util.Set;

/**
 * Asks whether the species can be in the given states at the date held by the second input.
 */
public interface QuerySourceTimedReachable extends
		QuerySource<Map<Species, Set<SpeciesState>>, Integer> {

	/** The kind of every query of this type. */
	final public static QueryType TYPE = QueryType.TIMED_REACHABLE;

}
