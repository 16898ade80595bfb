/*
 * Checks the species library round trip. A species built through the core factory is saved as a
 * model and listed by its name. It is then copied onto a fresh controller species, which keeps its
 * own id but takes the model's name, rates, icon and states. A second test checks that a library
 * whose folder does not exist on disk lists no model.
 */
package fr.quabemex.trophicnetwork.ctrl.ecosystem.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.EcoSystemFactoryCore;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpecies;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The species library: "Add to library" on a species, then a new species made from the model.
 */
public class CSpeciesLibraryImplTest {

	/**
	 * Gives each test its own empty home folder, so the model list starts empty.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void speciesSavedAsModelIsInstantiatedAgain() throws Exception {
		CSpeciesLibraryImpl library = new CSpeciesLibraryImpl(this.home.newFolder("species"),
				EcoSystemFactoryCore.getInstance(), null);
		Species cod = EcoSystemFactoryCore.getInstance().newSpecies("sp0");
		cod.setName("Cod");
		cod.setBiomass(2.5);
		cod.setProdRate(0.7);
		cod.setConsRateCI(0.03);
		// Alters the state list, so the final comparison depends on what was saved rather than on
		// what a new species starts with.
		cod.removeState(0.01);
		cod.addState("Very high", 3.0);
		cod.setIcon("89504e47");

		library.saveAsModel(cod);
		assertArrayEquals(new String[] { "Cod" }, library.getAllModelName());
		// The target gets id sp1 so the test can check that instantiating keeps the target's id
		// instead of taking the model's sp0.
		CSpecies instance = new CSpeciesImpl("sp1", null);
		library.instantiateModel("Cod", instance);

		assertEquals("sp1", instance.getId());
		assertEquals("Cod", instance.getName());
		assertEquals(2.5, instance.getBiomass(), 0);
		assertEquals(0.7, instance.getProdRate(), 0);
		assertEquals(0.03, instance.getConsRateCI(), 0);
		assertEquals("89504e47", instance.getIcon());
		assertEquals(states(cod), states(instance));
	}

	@Test
	public void aLibraryFolderNotMadeYetHoldsNoModel() {
		// The folder is only named here, not created, unlike in the first test.
		CSpeciesLibraryImpl library = new CSpeciesLibraryImpl(new File(this.home.getRoot(), "species"),
				EcoSystemFactoryCore.getInstance(), null);
		assertEquals(0, library.getAllModelName().length);
	}

	/**
	 * Reduces states to "name q" strings, so the two species' states are compared by content and
	 * order rather than by identity.
	 */
	private static List<String> states(Species species) {
		List<String> states = new ArrayList<String>();
		for (SpeciesState s : species.getStates()) {
			states.add(s.getName() + " " + s.getQ());
		}
		return states;
	}
}
