/*
 * Saves a batch of query sources, one of each of seven kinds, and loads it back against the same
 * ecosystem. Each query is compared by its type and the string forms of its two data. The species
 * and their states are built and added to the ecosystem first, because load is given that
 * ecosystem.
 */
package fr.quabemex.trophicnetwork.core.query.source.impl;

import static org.junit.Assert.assertEquals;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.EcoSystemFactoryCore;
import fr.quabemex.trophicnetwork.core.query.source.QuerySource;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceAlways;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceFactory;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceNever;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceReachable;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceTimedReachable;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichDate;
import fr.quabemex.trophicnetwork.core.query.source.QuerySourceWhichStates;
import fr.quabemex.trophicnetwork.util.impl.ListMap;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveLoadQuerySourceXMLTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Picks states of species s by their index in s.getStates(), so the indexes follow the order
	 * of that list. It wraps them in a one-species map, which is the data shape each state-based
	 * query takes.
	 */
	private static Map<Species, Set<SpeciesState>> states(Species s, int... orders) {
		Set<SpeciesState> set = new ListSet<>();
		for (int order : orders) {
			set.add(s.getStates().get(order));
		}
		Map<Species, Set<SpeciesState>> map = new ListMap<>();
		map.put(s, set);
		return map;
	}

	/**
	 * Gives one string per query: its type and both data joined by spaces. The lists match only if
	 * load keeps the batch order and each datum prints the same.
	 */
	private static List<String> describe(List<QuerySource<?, ?>> batch) {
		List<String> out = new ArrayList<>();
		for (QuerySource<?, ?> q : batch) {
			out.add(q.getQueryType() + " " + q.getData1() + " " + q.getData2());
		}
		return out;
	}

	@Test
	public void batchOfEveryKindComesBackInOrder() {
		EcoSystemFactory ef = EcoSystemFactoryCore.getInstance();
		EcoSystem es = ef.newEcoSystem();
		// The states are added in order, so low and high take consecutive places in getStates().
		Species fish = ef.newSpecies("fish");
		fish.addState("low", 0.5);
		fish.addState("high", 2.);
		Species seal = ef.newSpecies("seal");
		seal.addState("low", 0.5);
		es.addSpecies(fish);
		es.addSpecies(seal);

		QuerySourceFactory qf = QuerySourceFactoryImpl.getInstance();
		QuerySourceAlways always = qf.newQueryAlways();
		always.setData(states(fish, 0, 2), null);
		QuerySourceReachable reachable = qf.newQueryReachable();
		reachable.setData(states(seal, 0), null);
		QuerySourceNever never = qf.newQueryNever();
		never.setData(states(fish, 1), null);
		QuerySourceTimedReachable timed = qf.newQueryTimedReachable();
		// TimedReachable carries the date 7 as its second datum.
		timed.setData(states(seal, 1), 7);
		QuerySourceWhichDate date = qf.newQueryWhichDate();
		date.setData(states(fish, 2), null);
		QuerySourceWhichStates which = qf.newQueryWhichState();
		// WhichStates takes the date 12 and no states.
		which.setData(12, null);
		List<QuerySource<?, ?>> batch = Arrays.asList(always, reachable, never, timed, date,
				which, qf.newQuerySynthesis());

		String file = new File(tmp.getRoot(), "QueryBatch.xml").getPath();
		// save returns 0 on success.
		assertEquals(0, SaveLoadQuerySourceXML.save(batch, file));
		List<QuerySource<?, ?>> loaded = SaveLoadQuerySourceXML.load(file, qf, es);
		// same kinds, same state objects of the ecosystem's species, same dates
		assertEquals(describe(batch), describe(loaded));
	}

}
