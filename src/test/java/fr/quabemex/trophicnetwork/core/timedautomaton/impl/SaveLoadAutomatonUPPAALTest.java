/*
 * Checks that a timed automaton survives the UPPAAL XML form, both as a whole config file with
 * declarations, a system line and one template, and as a single template exported into and
 * imported from a DOM element. newAutomaton builds one template that sets every saved attribute.
 * assertSameAutomaton compares them field by field. It matches locations and edges by iteration
 * order, so loading must keep the order in which they were added.
 */
package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonFactory;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveLoadAutomatonUPPAALTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This factory builds the automata and is also passed to the loaders, so expected and loaded
	 * objects come from the same factory.
	 */
	private final TimedAutomatonFactory factory = TimedAutomatonFactoryCore.getInstance();

	/** A template with a normal, an urgent and a committed location and a fully labelled edge. */
	private TimedAutomaton newAutomaton() {
		// The name sp0 matches the "system sp0;" line of the config.
		TimedAutomaton ta = factory.newTimedAutomaton("sp0");
		ta.setNamePosition(new Point(3, 4));
		ta.setParameter("int k");
		ta.setDeclaration("clock t;");
		// The three locations cover the NORMAL, URGENT and COMMITED types. The empty strings check
		// that blank labels come back as equal values.
		Location a = factory.newLocation("sp0_state_0", "low", "", Location.Type.NORMAL);
		a.setX(10);
		a.setY(20);
		a.setColor(Color.GREEN);
		// The negative offset checks that signed positions survive.
		a.setNamePosition(new Point(5, -6));
		Location b = factory.newLocation("group1", "", "t<=3", Location.Type.URGENT);
		b.setInvariantPosition(new Point(7, 8));
		Location c = factory.newLocation("group1_RET", "", "", Location.Type.COMMITED);
		// Every edge label is filled in, and each gets its own position below.
		Edge e = factory.newEdge("trans", "d:int[0, 4]", "t>=3 && d<=t", "sp0_1!", "sp0_state:=1, t:=0", a, b);
		e.setIDPosition(new Point(1, 2));
		e.setSelectPosition(new Point(11, 12));
		e.setGuardPosition(new Point(13, 14));
		e.setSyncPosition(new Point(15, 16));
		e.setUpdatePosition(new Point(17, 18));
		// A nail adds a bend point that must come back in the nail list.
		e.addNail(new Point(30, 40));
		ta.addLocation(a);
		ta.addLocation(b);
		ta.addLocation(c);
		// a is added before it is made the initial location.
		ta.setInitLocation(a);
		ta.addEdge(e);
		// The second edge has no labels, so an edge with only its endpoints must also round-trip.
		ta.addEdge(factory.newEdge(b, c));
		return ta;
	}

	@Test
	public void savedSystemLoadsBackEqual() {
		TimedAutomatonConfig config = factory.newConfigAutomaton();
		// The declarations hold a line break and a trailing space, and they are compared exactly
		// after loading.
		config.setDeclarations("int[0, 1] sp0_state = 0; \nbroadcast chan sp0_0,sp0_1;\n");
		config.addAutomaton(newAutomaton());
		config.setSystem("system sp0;\n");
		String file = new File(tmp.getRoot(), "Automaton.xml").getPath();

		// save reports IOAlgoUtilities.OK on success.
		assertEquals(IOAlgoUtilities.OK, SaveLoadAutomatonUPPAAL.save(config, file));
		TimedAutomatonConfig loaded = SaveLoadAutomatonUPPAAL.load(factory, file);

		assertNotNull(loaded);
		assertEquals(config.getDeclarations(), loaded.getDeclarations());
		assertEquals(config.getSystem(), loaded.getSystem());
		// The config must load back with exactly one template.
		assertEquals(1, loaded.getAutomatons().size());
		assertSameAutomaton(config.getAutomatons().iterator().next(), loaded.getAutomatons().iterator().next());
	}

	@Test
	public void exportedTemplateImportsBackEqual() throws Exception {
		// A custom automaton sits as a template inside another document, as in Ecosystem.xml.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// A wrapper element plays the host document, so the template is exported as a child rather
		// than as the document root.
		Element custom = doc.createElement("custom");
		doc.appendChild(custom);
		TimedAutomaton ta = newAutomaton();

		custom.appendChild(SaveLoadAutomatonUPPAAL.exportAutomaton(doc, ta));

		// custom has only the exported template as its child, so getFirstChild is that template
		// element.
		assertSameAutomaton(ta, SaveLoadAutomatonUPPAAL.importAutomaton(factory, custom.getFirstChild()));
	}

	private static void assertSameAutomaton(TimedAutomaton expected, TimedAutomaton actual) {
		assertNotNull(actual);
		assertEquals(expected.getName(), actual.getName());
		assertEquals(expected.getNamePosition(), actual.getNamePosition());
		assertEquals(expected.getParameter(), actual.getParameter());
		assertEquals(expected.getDeclaration(), actual.getDeclaration());
		// Loaded locations are new objects, so the initial location is matched by id.
		assertEquals(expected.getInitLocation().getId(), actual.getInitLocation().getId());
		assertEquals(expected.getLocations().size(), actual.getLocations().size());
		// This iterator walks the loaded locations alongside the expected ones, pairing them by
		// position.
		Iterator<Location> locations = actual.getLocations().iterator();
		for (Location l : expected.getLocations()) {
			Location m = locations.next();
			assertEquals(l.getId(), m.getId());
			assertEquals(l.getName(), m.getName());
			assertEquals(l.getNamePosition(), m.getNamePosition());
			assertEquals(l.getInvariant(), m.getInvariant());
			assertEquals(l.getInvariantPosition(), m.getInvariantPosition());
			assertEquals(l.getType(), m.getType());
			// x and y are wrapped in Points so that one assertion compares both coordinates.
			assertEquals(new Point(l.getX(), l.getY()), new Point(m.getX(), m.getY()));
			assertEquals(l.getColor(), m.getColor());
		}
		assertEquals(expected.getEdges().size(), actual.getEdges().size());
		Iterator<Edge> edges = actual.getEdges().iterator();
		for (Edge e : expected.getEdges()) {
			Edge f = edges.next();
			assertEquals(e.getID(), f.getID());
			assertEquals(e.getIDPosition(), f.getIDPosition());
			// Edge endpoints are compared by location id, not by identity.
			assertEquals(e.getFrom().getId(), f.getFrom().getId());
			assertEquals(e.getTo().getId(), f.getTo().getId());
			assertEquals(e.getSelect(), f.getSelect());
			assertEquals(e.getSelectPosition(), f.getSelectPosition());
			assertEquals(e.getGuard(), f.getGuard());
			assertEquals(e.getGuardPosition(), f.getGuardPosition());
			assertEquals(e.getSync(), f.getSync());
			assertEquals(e.getSyncPosition(), f.getSyncPosition());
			assertEquals(e.getUpdate(), f.getUpdate());
			assertEquals(e.getUpdatePosition(), f.getUpdatePosition());
			// Nails are compared as whole lists, so their order and count must match.
			assertEquals(e.getNails(), f.getNails());
		}
	}
}
