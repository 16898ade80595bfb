package fr.quabemex.trophicnetwork.core.generator.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.EcoSystemFactoryCore;
import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.SaveLoadAutomatonUPPAAL;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.TimedAutomatonFactoryCore;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl.CTimedAutomatonFactoryCore;
import fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph.PTimedAutomatonFactoryJGraph;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Generation of the automata of a prey, its predator and a fishing pressure on the prey, as Tool >
 * Generate runs it, and the generation report.
 */
public class EcoSystemAutomatonGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Levels Low 0.5, Normal 1 and High 2 for both species, no confidence intervals, and rates of
	 * 0.5 from the prey to the predator and to the pressure. The prey's net rate is then 1 - 0.5
	 * qPred - 0.5 qFishing and the predator's 0.5 qPrey - 0.5; each level change takes ceil(ln 2 /
	 * |rate|) time units.
	 */
	private static EcoSystem newEcoSystem() {
		EcoSystemFactory factory = EcoSystemFactoryCore.getInstance();
		EcoSystem es = factory.newEcoSystem();
		es.setTimeLimit(10);
		Species prey = factory.newSpecies("prey");
		Species pred = factory.newSpecies("pred");
		ExternalForce fishing = factory.newPressure("fishing");
		for (SpeciesBase s : new SpeciesBase[] { prey, pred, fishing }) {
			// Drops the lowest default level, leaving Low 0.5, Normal 1 and High 2 for both
			// species. Fishing has no level at 0.01 and keeps its four levels, 0 to 3, as its
			// declaration int[0, 3] shows.
			s.removeState(0.01);
			// Zero intervals make each duration exactly ceil(ln 2 / |rate|), with no range to
			// widen it.
			s.setBiomassCI(0);
			s.setProdRateCI(0);
			s.setConsRateCI(0);
		}
		es.addSpecies(prey);
		es.addSpecies(pred);
		es.addExternalForce(fishing);
		es.addPreyPred(factory.newPreyPredator(prey, pred, 0.5));
		// Rate 0.5 on both links gives the rates of the method comment.
		es.addPreyPred(factory.newPreyPredator(prey, fishing, 0.5));
		// fishing goes from Normal to High at t = 4
		for (int i = 4; i < 10; i++) {
			// Schema cells are dates, and the value is the level order. Dates 4 to 9 are High (3);
			// before that fishing keeps its startup Normal (2).
			fishing.getSchema()[i] = 3;
		}
		return es;
	}

	private static TimedAutomatonConfig generate(EcoSystem es) {
		// as CApplicationImpl.generateAutomaton calls it
		return EcoSystemAutomatonGenerator.generate(es, TimedAutomatonFactoryCore.getInstance(),
				new CTimedAutomatonFactoryCore(new PTimedAutomatonFactoryJGraph()));
	}

	@Test
	public void generatedSystemHasTheLevelChangesTheRatesImply() {
		String file = new File(this.tmp.getRoot(), "Automaton.xml").getPath();
		assertEquals(IOAlgoUtilities.OK, SaveLoadAutomatonUPPAAL.save(generate(newEcoSystem()), file));
		TimedAutomatonConfig config = SaveLoadAutomatonUPPAAL.load(TimedAutomatonFactoryCore.getInstance(), file);

		String nl = System.lineSeparator();
		// Species start at Normal (order 1) and fishing at order 2. The declaration text, its
		// spaces included, is compared exactly as written to the file.
		assertEquals("int[0, 2] prey_state = 1; " + nl + "broadcast chan prey_0,prey_1,prey_2;" + nl
				+ "int[0, 2] pred_state = 1; " + nl + "broadcast chan pred_0,pred_1,pred_2;" + nl
				+ " int[0, 3] fishing_state = 2; " + nl + "broadcast chan fishing_0,fishing_1,fishing_2,fishing_3;" + nl,
				config.getDeclarations());
		// The system lists species, then external forces, then the chrono.
		assertEquals("system prey,pred,fishing,chrono;" + nl, config.getSystem());
		List<String> names = new ArrayList<String>();
		for (TimedAutomaton ta : config.getAutomatons()) {
			names.add(ta.getName());
		}
		assertEquals(List.of("prey", "pred", "fishing", "chrono"), names);

		// With the predator Low and fishing Normal the prey rises to High within 3 time units.
		TimedAutomaton prey = automaton(config, "prey");
		Edge rise = edge(prey, "prey_state_1", "pred_0?", "fishing_state==2");
		// Predator Low and fishing Normal: 1 - 0.5 x 0.5 - 0.5 x 1 = 0.25, and ceil(0.693 / 0.25)
		// = ceil(2.77) = 3.
		assertEquals("t<=3", rise.getTo().getInvariant());
		// The intermediate location waits out the delay, then broadcasts the new level and resets
		// the clock.
		Edge risen = edge(prey, rise.getTo().getId(), "prey_2!", "t>=3");
		assertEquals("prey_state_2", risen.getTo().getId());
		assertEquals("prey_state:=2, t:=0", risen.getUpdate());
		// With both at Normal the rates balance: the prey stays.
		assertNull(edge(prey, "prey_state_1", "pred_1?", "fishing_state==2"));

		// The predator rises in 2 when the prey is High, falls in 3 when it is Low.
		TimedAutomaton pred = automaton(config, "pred");
		// Prey High: 0.5 x 2 - 0.5 = 0.5, so ceil(0.693 / 0.5) = 2. Prey Low: 0.25 - 0.5 = -0.25,
		// so ceil(2.77) = 3.
		Edge up = edge(pred, "pred_state_1", "prey_2?", "");
		assertEquals("pred_state_2", edge(pred, up.getTo().getId(), "pred_2!", "t>=2").getTo().getId());
		Edge down = edge(pred, "pred_state_1", "prey_0?", "");
		assertEquals("pred_state_0", edge(pred, down.getTo().getId(), "pred_0!", "t>=3").getTo().getId());

		// The schema's change of fishing level is broadcast at t = 4.
		TimedAutomaton fishing = automaton(config, "fishing");
		// Fishing waits at its initial location until the schema's change date.
		assertEquals("t<=4", fishing.getInitLocation().getInvariant());
		Edge change = edge(fishing, fishing.getInitLocation().getId(), "fishing_3!", "t==4");
		assertEquals("fishing_state:=3", change.getUpdate());

		// Each query first sets the chrono to the ecosystem's time limit in the file.
		assertEquals("t<=10", automaton(config, "chrono").getLocationById("init").getInvariant());
		// The new limit is checked after a save and reload, so the change must reach the file.
		EcoSystemAutomatonGenerator.modifyChronoLimit(config, 20);
		SaveLoadAutomatonUPPAAL.save(config, file);
		config = SaveLoadAutomatonUPPAAL.load(TimedAutomatonFactoryCore.getInstance(), file);
		assertEquals("t<=20", automaton(config, "chrono").getLocationById("init").getInvariant());
	}

	@Test
	public void reportCharacteristicsSurviveTheFile() {
		// The characteristics read next are the ones this generation left.
		generate(newEcoSystem());
		AutomatonCharacteristics ac = EcoSystemAutomatonGenerator.getAutomatonCharacteristics();
		File file = new File(this.tmp.getRoot(), "AutomatonDesc.xml");

		assertEquals(IOAlgoUtilities.OK, ParserAutomatonCharac.save(ac, file));
		AutomatonCharacteristics loaded = ParserAutomatonCharac.load(file);

		assertNotNull(loaded);
		// Prey, pred, fishing and chrono.
		assertEquals(4, loaded.sumAutomata);
		assertEquals(EcoSystemAutomatonGenerator.COMPLEXITY_LOW, loaded.complexity);
		assertEquals(ac.avgTransitionsPS, loaded.avgTransitionsPS, 0);
		assertEquals(ac.toString(), loaded.toString());
	}

	private static TimedAutomaton automaton(TimedAutomatonConfig config, String name) {
		for (TimedAutomaton ta : config.getAutomatons()) {
			if (ta.getName().equals(name)) {
				return ta;
			}
		}
		return null;
	}

	/** The edge leaving the location with the given sync and guard, or null if there is none. */
	private static Edge edge(TimedAutomaton ta, String fromId, String sync, String guard) {
		for (Edge e : ta.findEdgesFrom(ta.getLocationById(fromId))) {
			// An edge with no guard has the empty string, so "" must be passed to find it.
			if (e.getSync().equals(sync) && e.getGuard().equals(guard)) {
				return e;
			}
		}
		return null;
	}
}
