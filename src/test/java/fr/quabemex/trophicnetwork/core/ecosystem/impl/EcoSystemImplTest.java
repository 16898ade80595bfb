/*
 * Tests an ecosystem's bookkeeping through the core factory. A prey–predator link recomputes the
 * prey's M0 and the predator's CP. A reversed or repeated link is refused. Removing a species
 * drops its links and restores M0. Species states stay sorted by q, with their orders renumbered.
 * Removing a pressure's state renumbers the levels in its adaptive constraints and leaves the
 * startup state order at 0.
 */
package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.util.Map;

import org.junit.Test;

public class EcoSystemImplTest {

	@Test
	public void preyPredatorLinkRecalculatesDietRates() {
		EcoSystemFactory factory = EcoSystemFactoryCore.getInstance();
		EcoSystem es = factory.newEcoSystem();
		Species prey = factory.newSpecies("prey");
		prey.setBiomass(10);
		prey.setProdRate(0.5);
		Species pred = factory.newSpecies("pred");
		pred.setBiomass(4);
		pred.setConsRate(2);
		assertTrue(es.addSpecies(prey));
		assertTrue(es.addSpecies(pred));

		assertTrue(es.addPreyPred(factory.newPreyPredator(prey, pred, 0.25)));
		// The expected M0 is prodRate minus consRate × rate × predator biomass / prey biomass: 0.5
		// − 2 × 0.25 × 4 / 10 = 0.5 − 0.2 = 0.3.
		assertEquals(0.5 - 2 * 0.25 * 4 / 10., prey.getM0(), 1e-9);
		assertEquals(0.75, pred.getCP(), 1e-9);
		assertEquals(1, es.findPreys(pred).size());
		// two species can not be prey of each other, nor be linked twice
		assertFalse(es.addPreyPred(factory.newPreyPredator(pred, prey, 0.1)));
		assertFalse(es.addPreyPred(factory.newPreyPredator(prey, pred, 0.25)));

		assertTrue(es.removeSpecies(pred));
		assertTrue(es.getPreyPred().isEmpty());
		// With its only predator gone, the prey's M0 falls back to its production rate alone.
		assertEquals(0.5, prey.getM0(), 1e-9);
	}

	@Test
	public void statesStaySortedByQWithTheirOrder() {
		Species s = EcoSystemFactoryCore.getInstance().newSpecies("s");
		// Refused because a default state already sits at q 0.5, the one named Low below.
		assertFalse(s.addState("again", 0.5));
		assertTrue(s.addState("Rising", 1.5));
		// With five states, the test expects a further one to be refused.
		assertFalse(s.addState("sixth", 3.));
		String[] names = { "Danger", "Low", "Normal", "Rising", "High" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], s.getStates().get(i).getName());
			assertEquals(i, s.getStates().get(i).getOrder());
		}
	}

	/**
	 * A pressure's levels are Stopped, Low, Normal and High (orders 0 to 3); its auto-adaptive
	 * constraint on cod maps cod's state order to the pressure's level order.
	 */
	@Test
	public void removingAForceStateDropsTheConstraintsOnItAndKeepsTheStartupStateAtTheFirst() {
		EcoSystemFactory factory = EcoSystemFactoryCore.getInstance();
		ExternalForce fishing = factory.newPressure("ef0");
		Map<Integer, Integer> constraint = new ListMap<Integer, Integer>();
		constraint.put(0, 1);
		constraint.put(1, 0);
		constraint.put(2, 3);
		fishing.getAdaptativeConstraints().put(factory.newSpecies("sp0"), constraint);
		fishing.setStartupStateOrder(0);

		// Low
		assertTrue(fishing.removeState(0.5));
		// The values are pressure level orders. Removing Low (1) drops the entry 0=1 and shifts
		// the higher level down (3 becomes 2). ListMap's insertion order makes the toString fixed.
		assertEquals("{1=0, 2=2}", fishing.getAdaptativeConstraints().values().iterator().next().toString());
		// Stopped, the startup state
		assertTrue(fishing.removeState(0.0));
		// Removing Stopped (0) drops 1=0 and turns 2=2 into 2=1.
		assertEquals("{2=1}", fishing.getAdaptativeConstraints().values().iterator().next().toString());
		// The startup state was the removed one; it stays at order 0, now the former Normal.
		assertEquals(0, fishing.getStartupStateOrder());
	}
}
