package fr.quabemex.trophicnetwork.core.query.source;

import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.query.QueryType;

import java.util.Map;
import java.util.Set;

/**
 * Asks whether the species can never be in the given states together; there is no second input.
 */
public interface QuerySourceNever extends
		QuerySource<Map<Species, Set<SpeciesState>>, Void> {

	/** The kind of every query of this type. */
	final public static QueryType TYPE = QueryType.NEVER;

}
