/*
 * Saves ecosystems with SaveLoadEcoSystemXML into a temporary folder and loads or rereads them. A
 * network with two species, a pressure with a custom timed automaton and two links comes back with
 * its names, biomass, states and rates. Its automaton also comes back, with declaration, locations
 * and edge, still as a CTimedAutomaton. A save or a species export that fails on a lone surrogate
 * returns TRANSFORMATION_ERROR and leaves the earlier file byte for byte. A file with empty name
 * and comment elements still loads.
 */
package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomatonFactory;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl.CTimedAutomatonFactoryCore;
import fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph.PTimedAutomatonFactoryJGraph;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ecosystem file of an .eco archive, saved and opened again.
 */
public class SaveLoadEcoSystemXMLTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so the tests share no files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedEcoSystemLoadsBackWithItsCustomAutomaton() {
		EcoSystemFactory factory = EcoSystemFactoryCore.getInstance();
		EcoSystem es = factory.newEcoSystem();
		es.setName("North Sea");
		es.setTimeLimit(24);
		Species cod = factory.newSpecies("sp0");
		cod.setName("Cod");
		// A state at q 3.0 makes cod's state list differ from the defaults, so the comparison of
		// states after loading checks more than the defaults.
		cod.addState("Very high", 3.0);
		cod.setBiomass(2.5);
		Species seal = factory.newSpecies("sp1");
		ExternalForce fishing = factory.newPressure("ef0");
		// With CUSTOM as program type, the custom automaton set below is what the load has to give
		// back.
		fishing.setProgramType(ExternalForce.ProgramType.CUSTOM);
		// built as the custom automaton editor builds it
		CTimedAutomatonFactory taFactory = new CTimedAutomatonFactoryCore(new PTimedAutomatonFactoryJGraph());
		CTimedAutomaton custom = (CTimedAutomaton) taFactory.newTimedAutomaton("ef0");
		Location start = taFactory.newLocation("id0");
		Location high = taFactory.newLocation("id1");
		start.setInvariant("t<=5");
		custom.addLocation(start);
		custom.addLocation(high);
		custom.setInitLocation(start);
		// The loaded edge is later checked for this guard, this sync and the target id1.
		custom.addEdge(taFactory.newEdge("", "", "t>=5", "ef0_3!", "ef0_state:=3", start, high));
		custom.setDeclaration("clock t;");
		fishing.setCustomAutomaton(custom);
		es.addSpecies(cod);
		es.addSpecies(seal);
		es.addExternalForce(fishing);
		es.addPreyPred(factory.newPreyPredator(cod, seal, 0.3));
		// The pressure takes cod's predator role with rate 0.2; getRate checks both rates on the
		// loaded network.
		es.addPreyPred(factory.newPreyPredator(cod, fishing, 0.2));
		String file = new File(this.tmp.getRoot(), "Ecosystem.xml").getPath();

		assertEquals(SaveLoadEcoSystemXML.OK, SaveLoadEcoSystemXML.save(es, file));
		EcoSystem loaded = SaveLoadEcoSystemXML.load(factory, file);

		assertNotNull(loaded);
		assertEquals("North Sea", loaded.getName());
		assertEquals(24, loaded.getTimeLimit());
		// Takes the first species as cod and, below, the second as seal, so it relies on the
		// loaded species keeping the order they were added in.
		Species loadedCod = loaded.getSpecies().iterator().next();
		assertEquals("Cod", loadedCod.getName());
		assertEquals(2.5, loadedCod.getBiomass(), 0);
		// Compares name, q and order strings from the helper, so two separate networks are
		// compared by value.
		assertEquals(states(cod), states(loadedCod));
		assertEquals(2, loaded.getPreyPred().size());
		Species loadedSeal = loaded.getSpecies().toArray(new Species[0])[1];
		ExternalForce loadedFishing = loaded.getExternalForce().iterator().next();
		assertEquals(0.3, loaded.getRate(loadedCod, loadedSeal), 0);
		assertEquals(0.2, loaded.getRate(loadedCod, loadedFishing), 0);

		assertEquals(ExternalForce.ProgramType.CUSTOM, loadedFishing.getProgramType());
		TimedAutomaton loadedCustom = loadedFishing.getCustomAutomaton();
		// it opens again in the custom automaton editor
		assertTrue(loadedCustom instanceof CTimedAutomaton);
		assertEquals("clock t;", loadedCustom.getDeclaration());
		assertEquals("id0", loadedCustom.getInitLocation().getId());
		assertEquals("t<=5", loadedCustom.getInitLocation().getInvariant());
		assertEquals(2, loadedCustom.getLocations().size());
		Edge edge = loadedCustom.getEdges().iterator().next();
		assertEquals("ef0_3!", edge.getSync());
		assertEquals("t>=5", edge.getGuard());
		assertEquals("id1", edge.getTo().getId());
	}

	/**
	 * A text cut inside a character of two UTF-16 units, such as an emoji, can not be written as
	 * UTF-8, so the XML transform fails.
	 */
	@Test
	public void aSaveOrAnExportThatFailsKeepsTheFileItWouldReplace() throws IOException {
		EcoSystemFactory factory = EcoSystemFactoryCore.getInstance();
		EcoSystem es = factory.newEcoSystem();
		Path file = new File(this.tmp.getRoot(), "Ecosystem.xml").toPath();
		// A first, valid save gives the reference bytes the failed save must leave alone.
		assertEquals(SaveLoadEcoSystemXML.OK, SaveLoadEcoSystemXML.save(es, file.toString()));
		byte[] saved = Files.readAllBytes(file);
		// A high surrogate with no low one after it.
		es.setComment("Storm \uD83C at dawn");
		assertEquals(SaveLoadEcoSystemXML.TRANSFORMATION_ERROR,
				SaveLoadEcoSystemXML.save(es, file.toString()));
		// The earlier file must still hold every byte of the first save, not be truncated or
		// partly overwritten.
		assertArrayEquals(saved, Files.readAllBytes(file));

		Species cod = factory.newSpecies("sp0");
		Path model = new File(this.tmp.getRoot(), "model1.xml").toPath();
		// The same check on a species export: a valid export first, then a failing one.
		assertEquals(SaveLoadEcoSystemXML.OK, SaveLoadEcoSystemXML.exportSpecies(cod, model.toString()));
		byte[] exported = Files.readAllBytes(model);
		cod.setName("Cod \uD83C of the north");
		assertEquals(SaveLoadEcoSystemXML.TRANSFORMATION_ERROR,
				SaveLoadEcoSystemXML.exportSpecies(cod, model.toString()));
		assertArrayEquals(exported, Files.readAllBytes(model));
	}

	/** The name and comment are optional, and may also be written as empty elements. */
	@Test
	public void emptyNameAndCommentElementsAreRead() throws IOException {
		Path file = new File(this.tmp.getRoot(), "Ecosystem.xml").toPath();
		// A minimal hand-written file with the empty name and comment elements.
		Files.write(file, ("<ecosystem><name/><comment/><syntstep>2</syntstep><timelimit>6</timelimit>"
				+ "<regroup>1</regroup></ecosystem>").getBytes(StandardCharsets.UTF_8));
		EcoSystem loaded = SaveLoadEcoSystemXML.load(EcoSystemFactoryCore.getInstance(),
				file.toString());
		assertNotNull(loaded);
		// A time limit of 6 shows that reading went on past the empty elements.
		assertEquals(6, loaded.getTimeLimit());
	}

	/**
	 * Turns each state into a "name q order" string, such as "Low 0.5 1" for a default state, so
	 * two lists compare by value.
	 */
	private static List<String> states(Species species) {
		List<String> states = new ArrayList<String>();
		for (SpeciesState s : species.getStates()) {
			states.add(s.getName() + " " + s.getQ() + " " + s.getOrder());
		}
		return states;
	}
}
