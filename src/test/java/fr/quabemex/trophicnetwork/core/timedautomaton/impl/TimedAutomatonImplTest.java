package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonFactory;

import org.junit.Test;

public class TimedAutomatonImplTest {

	/** The rules the generator's regrouping and the editor rely on. */
	@Test
	public void locationsAndEdgesKeepTheAutomatonConsistent() {
		// addLocation returns false for null and for an id already in the automaton; the editor
		// relies on that to retry.
		TimedAutomatonFactory factory = TimedAutomatonFactoryCore.getInstance();
		TimedAutomaton ta = factory.newTimedAutomaton("sp0");
		Location a = factory.newLocation("a"), b = factory.newLocation("b"), group = factory.newLocation("group");
		assertTrue(ta.addLocation(a));
		assertTrue(ta.addLocation(b));
		assertTrue(ta.addLocation(group));
		// the editor draws fresh ids until one is accepted
		assertFalse(ta.addLocation(factory.newLocation("a")));
		assertFalse(ta.addLocation(null));
		Edge ab = factory.newEdge(a, b), ba = factory.newEdge(b, a);
		ta.addEdge(ab);
		ta.addEdge(ba);
		assertTrue(ta.setInitLocation(b));

		// edges are redirected while the found set is walked
		for (Edge e : ta.findEdgesTo(b))
			e.setTo(group);
		// Both edges into b were redirected in one pass, so the collection findEdgesTo returned
		// was not changed by setTo while it was walked.
		assertEquals(0, ta.findEdgesTo(b).size());
		assertEquals(1, ta.findEdgesBetween(group, a).size());
		// ba still starts at b; only the target of ab changed, and it now runs from a to group.
		assertEquals(1, ta.findEdgesBetween(b, a).size());

		// removing a location takes its edges, so a neighbour can become unreachable
		assertTrue(ta.removeLocation(b));
		// Removing b drops ba, the only edge into a.
		assertEquals(0, ta.findEdgesTo(a).size());
		// Only ab, now from a to group, is left.
		assertEquals(1, ta.getEdges().size());
		// b was the initial location, so removing it leaves none.
		assertNull(ta.getInitLocation());
	}
}
