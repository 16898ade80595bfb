package fr.quabemex.trophicnetwork.core.query.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.EcoSystemFactoryCore;
import fr.quabemex.trophicnetwork.core.generator.impl.EcoSystemAutomatonGenerator;
import fr.quabemex.trophicnetwork.core.query.result.QueryResult;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichStates;
import fr.quabemex.trophicnetwork.core.query.result.impl.QueryResultFactoryImpl;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.SaveLoadAutomatonUPPAAL;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.TimedAutomatonFactoryCore;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl.CTimedAutomatonFactoryCore;
import fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph.PTimedAutomatonFactoryJGraph;
import fr.quabemex.trophicnetwork.util.impl.ListMap;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Query tab's questions, asked through QueryUPPAALImpl as the program builds it, with the
 * verifier stand-in stubs/verifyta/verifyta, on the automaton generated and saved from this
 * network (time limit 6):
 * <ul>
 * <li>Prey (sp0) and Predator (sp1), levels Low and Normal only, Predator eats Prey;</li>
 * <li>Storm (ef0), a disturbance on Prey, that may happen at any date e, or never;</li>
 * <li>Fishing (ef1), a pressure on Prey, Normal until date 2 and High from then on.</li>
 * </ul>
 * All links have rate 1 and the rest is left at its defaults. By hand: Prey's net rate is 2 -
 * qPredator - qStorm - qFishing (M0 = -1), 0 at the start, -1 once Storm has happened or Fishing
 * is High, -2 with both; going from Normal to Low (ratio 1/2) then takes ceil(ln 2 / 1) = 1.
 * Predator's net rate is qPrey - 1 (CP = 0, M0 = 1), -0.5 once Prey is Low, hence ceil(ln 2 /
 * 0.5) = 2. The 1% confidence intervals move none of these ceilings; at the balanced start they
 * allow a decline of about 0.05 a unit, which would take 14 units, beyond the limit. Nothing
 * climbs back (Storm stays, Fishing stays High). So, with f = min(e, 2): Prey goes Low at f + 1,
 * Predator at f + 3. A change at date d leaves the situation before it reachable at d too, so the
 * situations (Prey, Predator) reachable at each date are
 * <pre>
 * date 0: NN    1: NN LN    2: NN LN    3: NN LN LL (LL only with e = 0)    4: LN LL    5: LN LL    6: LL
 * </pre>
 */
public class QueryUPPAALImplTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static EcoSystem es;
	private static Species prey;
	private static Species predator;
	private static String automaton;
	private static QueryUPPAALImpl query;

	/** State orders: Low 0, Normal 1. */
	private static final int[] LOW = { 0 };
	private static final int[] NORMAL = { 1 };
	private static final int[] BOTH = { 0, 1 };
	private static final int[] NONE = {};

	@BeforeClass
	public static void generateAutomaton() {
		EcoSystemFactory factory = EcoSystemFactoryCore.getInstance();
		es = factory.newEcoSystem();
		es.setTimeLimit(6);
		// Synthesis dates go by steps of 2 up to the limit 6, hence dates 0, 2, 4 and 6 and four
		// counts per state. Fishing's schema below holds High at dates 2 to 5, the end index 6
		// being excluded.
		es.setSyntStep(2);
		prey = factory.newSpecies("sp0");
		prey.setName("Prey");
		predator = factory.newSpecies("sp1");
		predator.setName("Predator");
		for (Species s : new Species[] { prey, predator }) {
			// Removing Danger and High leaves Low (order 0) and Normal (order 1), which the order
			// arrays rely on.
			s.removeState(0.01);
			s.removeState(2.0);
			es.addSpecies(s);
		}
		ExternalForce storm = factory.newDisturbance("ef0");
		storm.setName("Storm");
		ExternalForce fishing = factory.newPressure("ef1");
		fishing.setName("Fishing");
		es.addExternalForce(storm);
		es.addExternalForce(fishing);
		es.addPreyPred(factory.newPreyPredator(prey, predator, 1));
		es.addPreyPred(factory.newPreyPredator(prey, storm, 1));
		es.addPreyPred(factory.newPreyPredator(prey, fishing, 1));
		// High (order 3) from date 2
		Arrays.fill(fishing.getSchema(), 2, 6, 3);

		// as CApplicationImpl.generateAutomaton generates and saves it, then hands its path on
		automaton = new File(folder.getRoot(), "Automaton.xml").getAbsolutePath();
		// 0 is the save's success code.
		assertEquals(0, SaveLoadAutomatonUPPAAL.save(EcoSystemAutomatonGenerator.generate(es,
				TimedAutomatonFactoryCore.getInstance(),
				new CTimedAutomatonFactoryCore(new PTimedAutomatonFactoryJGraph())), automaton));

		// as CQueryLauncherImpl creates it and CApplicationImpl sets it up
		query = new QueryUPPAALImpl(QueryResultFactoryImpl.getInstance());
		// A relative path is resolved against the working directory, so the tests must run from
		// the project root.
		query.setVerifierPath(new File("stubs/verifyta/verifyta").getAbsolutePath());
		query.setNBProcess(2);
	}

	/** The selection of a query, as the state selectors give it: Prey's states, then Predator's. */
	private static Map<Species, Set<SpeciesState>> select(int[] preyOrders, int[] predatorOrders) {
		// A ListMap keeps Prey before Predator, the order the selectors give.
		Map<Species, Set<SpeciesState>> states = new ListMap<Species, Set<SpeciesState>>();
		states.put(prey, states(prey, preyOrders));
		states.put(predator, states(predator, predatorOrders));
		return states;
	}

	private static Set<SpeciesState> states(Species s, int... orders) {
		Set<SpeciesState> set = new ListSet<SpeciesState>();
		for (int order : orders) {
			// A state's index in getStates equals its order.
			set.add(s.getStates().get(order));
		}
		return set;
	}

	/** The result of a query that ran without error. */
	private static <R> R answer(QueryResult<?, ?, R> result) {
		assertNull(result.getErrorMessage());
		return result.getResult();
	}

	@Test
	public void verdictsAreTheOnesTheNetworkImplies() {
		// Prey has no level but these two, so it is always in one of them. The empty selection
		// leaves Predator out of the question.
		assertTrue(answer(query.queryAlways(es, automaton, select(BOTH, NONE))));
		// Predator is Low only after Prey is, and Prey never climbs back
		assertTrue(answer(query.queryNever(es, automaton, select(NORMAL, LOW))));
		// LL is reached once Prey has gone Low and Predator has followed.
		assertTrue(answer(query.queryReachable(es, automaton, select(LOW, LOW))));
		// both Low first at date 3, when the storm comes at once
		assertFalse(answer(query.queryTimedReachable(es, automaton, select(LOW, LOW), 2, true, false, null)));
		// At date 3, with the storm at date 0, Prey is Low from 1 and Predator from 3.
		assertTrue(answer(query.queryTimedReachable(es, automaton, select(LOW, LOW), 3, true, false, null)));
	}

	@Test
	public void whichDateGivesTheEarliestDate() {
		// The earliest date of LL, matching the verdicts above.
		assertEquals(Integer.valueOf(3), answer(query.queryWhichDate(es, automaton, select(LOW, LOW))));
	}

	/**
	 * NN, reachable at date 3 but not at date 4, is not stable. LL at date 3 needs the storm at
	 * date 0: Prey Low at 1, Predator at 3.
	 */
	@Test
	public void whichStatesGivesTheStableSituationsWithATraceFromTheStart() {
		// The argument is the date asked about.
		QueryResultWhichStates result = query.queryWhichStates(es, automaton, 3);
		List<Map<String, String>> situations = answer(result);
		assertEquals(new HashSet<Map<String, String>>(Arrays.asList(situation("Low", "Normal"),
				situation("Low", "Low"))), new HashSet<Map<String, String>>(situations));
		assertEquals(2, situations.size());

		List<Map<String, Map<Integer, Integer>>> traces = result.getTrace().getTraceList();
		Map<String, Map<Integer, Integer>> both = traces.get(situations.indexOf(situation("Low", "Low")));
		// Prey is Normal (1) at date 0 and Low (0) at date 1.
		assertEquals(steps(0, 1, 1, 0), both.get("sp0"));
		// Predator goes Low two units after Prey: date 1 + 2 = 3.
		assertEquals(steps(0, 1, 3, 0), both.get("sp1"));
		// The storm is at order 1 from date 0, so it happened at once.
		assertEquals(steps(0, 1), both.get("ef0"));
		// LN has several runs, each from the initial NN
		Map<String, Map<Integer, Integer>> lowNormal = traces.get(situations.indexOf(situation("Low", "Normal")));
		// Prey's trace starts at date 0 in Normal.
		assertEquals(Integer.valueOf(1), lowNormal.get("sp0").get(0));
		assertEquals(steps(0, 1), lowNormal.get("sp1"));
	}

	private static Map<String, String> situation(String preyState, String predatorState) {
		Map<String, String> map = new ListMap<String, String>();
		map.put("Prey", preyState);
		map.put("Predator", predatorState);
		return map;
	}

	/** A trace line: date, state order, date, state order... */
	private static Map<Integer, Integer> steps(int... dateOrder) {
		Map<Integer, Integer> map = new ListMap<Integer, Integer>();
		for (int i = 0; i < dateOrder.length; i += 2) {
			map.put(dateOrder[i], dateOrder[i + 1]);
		}
		return map;
	}

	/** Dates 0, 2, 4 and 6: NN; NN LN; LN LL; LL. */
	@Test
	public void synthesisCountsTheSituationsOfEachDate() {
		// Each list holds the number of situations at dates 0, 2, 4 and 6 in which the state
		// holds.
		Map<String, Map<String, List<Integer>>> counts = answer(query.generateSynthesis(es, automaton));
		assertEquals(Arrays.asList(0, 1, 2, 1), counts.get("Prey").get("Low"));
		assertEquals(Arrays.asList(1, 1, 0, 0), counts.get("Prey").get("Normal"));
		assertEquals(Arrays.asList(0, 0, 1, 1), counts.get("Predator").get("Low"));
		assertEquals(Arrays.asList(1, 2, 1, 0), counts.get("Predator").get("Normal"));
	}

	/**
	 * One verifier run answers all the properties of one date, in order; an automaton that the
	 * verifier rejects gives its error, not counts of zero.
	 */
	@Test
	public void groupedSynthesisCountsAsTheSynthesisAndReportsARejectedAutomaton() throws IOException {
		Map<String, Map<String, List<Integer>>> counts = answer(query.generateSynthesisGrouped(es, automaton));
		assertEquals(Arrays.asList(0, 1, 2, 1), counts.get("Prey").get("Low"));
		assertEquals(Arrays.asList(1, 2, 1, 0), counts.get("Predator").get("Normal"));

		// The copy stays in the class folder, apart from the shared automaton file.
		Path broken = folder.newFile().toPath();
		// a guard on a clock that no template declares
		Files.write(broken, new String(Files.readAllBytes(Paths.get(automaton)), StandardCharsets.UTF_8)
				.replaceFirst("t&gt;=", "u&gt;=").getBytes(StandardCharsets.UTF_8));
		// Compared through the Translator, so the test holds whatever language is set.
		assertEquals(Translator.translate("Automaton syntax error"),
				query.generateSynthesisGrouped(es, broken.toString()).getErrorMessage());
	}

	/** Each date's query fails on its copy of a file that is not an automaton. */
	@Test(timeout = 60000)
	public void whichDateEndsAndRemovesItsCopiesWhenTheDatesFail() throws IOException {
		Path notAnAutomaton = folder.newFile().toPath();
		Files.write(notAnAutomaton, "Prey, Predator".getBytes(StandardCharsets.UTF_8));
		QueryUPPAALImpl own = new QueryUPPAALImpl(QueryResultFactoryImpl.getInstance());
		own.setVerifierPath(new File("stubs/verifyta/verifyta").getAbsolutePath());
		// Each date's query copies the automaton into the system temporary folder. The count
		// before and after must match even when every date fails. The timeout turns a hang into a
		// failure.
		int copies = copies();
		own.queryWhichDate(es, notAnAutomaton.toString(), select(LOW, LOW));
		assertEquals(copies, copies());
	}

	/** The automaton copies in the temporary folder. */
	private static int copies() {
		// Copies are named Automaton followed by digits; other files there are not counted.
		return new File(System.getProperty("java.io.tmpdir")).list(
				(dir, name) -> name.matches("Automaton[0-9]+\\.xml")).length;
	}

	@Test
	public void aVerifierThatCannotBeRunIsRefused() {
		QueryUPPAALImpl unset = new QueryUPPAALImpl(QueryResultFactoryImpl.getInstance());
		// the generated model is a file, but not an executable one
		unset.setVerifierPath(automaton);
		// The file exists but cannot be run as the verifier, so the query must throw rather than
		// return a result.
		try {
			unset.queryAlways(es, automaton, select(NORMAL, NONE));
			fail();
		} catch (IllegalArgumentException e) {
			// The message is matched through the Translator exactly as it is worded there.
			assertEquals(Translator.translate("Could not found verifyta"), e.getMessage());
		}
	}
}
