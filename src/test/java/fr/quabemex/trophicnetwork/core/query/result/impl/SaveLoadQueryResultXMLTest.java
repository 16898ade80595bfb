/*
 * Round-trips query results through an XML file. One result of each of seven kinds is saved with
 * SaveLoadQueryResultXML.save and read back with load, and the two lists are compared through
 * their printed text. The WhichStates result also carries a trace, which is compared by its lists.
 * A second test gives both the result loader and the source loader a file with an ecosystem root,
 * and both return null.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fr.quabemex.trophicnetwork.core.ecosystem.impl.EcoSystemFactoryCore;
import fr.quabemex.trophicnetwork.core.query.result.QueryResult;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultAlways;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultNever;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultPrinter;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultSynthesis;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultTimedReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichDate;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichStates;
import fr.quabemex.trophicnetwork.core.query.source.impl.QuerySourceFactoryImpl;
import fr.quabemex.trophicnetwork.core.query.source.impl.SaveLoadQuerySourceXML;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveLoadQueryResultXMLTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a one-entry ListMap, so nested data such as trace steps and synthesis results can be
	 * written inline.
	 */
	private static <K, V> Map<K, V> map(K key, V value) {
		Map<K, V> map = new ListMap<>();
		map.put(key, value);
		return map;
	}

	/**
	 * Prints each result with a new QueryResultTextPrinter. Two lists compare equal only when
	 * every result prints the same text at the same position.
	 */
	private static List<String> print(List<QueryResult<?, ?, ?>> results) {
		QueryResultPrinter printer = new QueryResultTextPrinter(
				QueryResultXMLAlgoFactory.getInstance());
		List<String> out = new ArrayList<>();
		for (QueryResult<?, ?, ?> r : results) {
			out.add(r.print(printer));
		}
		return out;
	}

	@Test
	public void resultsOfEveryKindArePrintedTheSameAfterReload() {
		QueryResultFactory f = QueryResultFactoryImpl.getInstance();
		// The same condition map is shared by the Always, Reachable, TimedReachable and WhichDate
		// results.
		Map<String, Collection<String>> cond = map("fish", Arrays.asList("low", "high"));
		QueryResultAlways always = f.newQueryAlways();
		always.setData(cond, null);
		always.setResult(true);
		QueryResultNever never = f.newQueryNever();
		never.setData(map("seal", Arrays.asList("low")), null);
		never.setResult(false);
		QueryResultReachable reachable = f.newQueryReachable();
		reachable.setData(cond, null);
		reachable.setResult(true);
		QueryResultTimedReachable timed = f.newQueryTimedReachable();
		// TimedReachable is the one kind here that takes a number, 7, as its second datum; the
		// others pass null.
		timed.setData(cond, 7);
		timed.setResult(false);
		QueryResultWhichDate date = f.newQueryWhichDate();
		date.setData(cond, null);
		date.setResult(12);
		QueryResultWhichStates which = f.newQueryWhichState();
		// WhichStates takes the date 12 as its first datum. Its result is a list of
		// species-to-state maps.
		which.setData(12, null);
		which.setResult(Arrays.asList(map("fish", "low"), map("fish", "high")));
		// The trace is built from a map keyed "f" to a species name, a map from "f" to state
		// names, and two steps, each mapping "f" to an int-to-int map.
		TraceUPPAAL trace = new TraceUPPAAL(map("f", "fish"),
				map("f", Arrays.asList("low", "high")),
				Arrays.asList(map("f", map(0, 1)), map("f", map(3, 0))));
		which.setTrace(trace);
		QueryResultSynthesis synthesis = f.newQuerySynthesis();
		// Synthesis takes two numbers as data, and its result maps a species to a state to a list
		// of ints.
		synthesis.setData(2, 10);
		synthesis.setResult(map("fish", map("low", Arrays.asList(0, 4, 2))));
		List<QueryResult<?, ?, ?>> results = Arrays.asList(always, never, reachable, timed, date,
				which, synthesis);

		String file = new File(tmp.getRoot(), "QueryResult.xml").getPath();
		// save returns 0 on success.
		assertEquals(0, SaveLoadQueryResultXML.save(results, file));
		List<QueryResult<?, ?, ?>> loaded = SaveLoadQueryResultXML.load(file, f);
		assertEquals(print(results), print(loaded));
		// Index 5 is the WhichStates result, the sixth in the saved list. Its trace lists are
		// compared directly.
		assertEquals(trace.getTraceList(), loaded.get(5).getTrace().getTraceList());
		assertEquals(trace.getStateNameList(), loaded.get(5).getTrace().getStateNameList());

		// an empty history is a valid file too
		assertEquals(0, SaveLoadQueryResultXML.save(Collections.emptyList(), file));
		// Saving an empty list writes a file that loads back as an empty list, not null.
		assertEquals(0, SaveLoadQueryResultXML.load(file, f).size());
	}

	@Test
	public void aFileThatIsNotAQueryFileLoadsAsNull() throws Exception {
		File file = tmp.newFile("Ecosystem.xml");
		// The root is ecosystem, so the query element inside does not make either loader accept
		// the file.
		Files.writeString(file.toPath(), "<ecosystem><query type=\"always\"/></ecosystem>");
		assertNull(SaveLoadQueryResultXML.load(file.getPath(),
				QueryResultFactoryImpl.getInstance()));
		assertNull(SaveLoadQuerySourceXML.load(file.getPath(), QuerySourceFactoryImpl.getInstance(),
				EcoSystemFactoryCore.getInstance().newEcoSystem()));
	}

}
