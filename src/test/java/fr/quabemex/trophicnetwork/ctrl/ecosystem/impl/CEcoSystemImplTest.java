package fr.quabemex.trophicnetwork.ctrl.ecosystem.impl;

import static org.junit.Assert.assertEquals;

import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CExternalForce;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The network editor's controller built without a presentation factory.
 */
public class CEcoSystemImplTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void aPropertyChangeThatRedrawsThePanelNeedsNoPresentation() throws Exception {
		final File library = this.home.newFolder("species");
		// Only the library folder is read from the application; other calls answer null.
		CApplication app = (CApplication) Proxy.newProxyInstance(CApplication.class.getClassLoader(),
				new Class<?>[] { CApplication.class },
				(proxy, method, args) -> "getSpeciesLibraryFolder".equals(method.getName()) ? library : null);
		// The presentation factory is null, so a property change that would redraw the panel finds
		// no view to reach and must still update the model.
		CEcoSystem eco = (CEcoSystem) new CEcoSystemFactoryImpl(app, null).newEcoSystem();
		eco.createDisturbance(10, 10);
		// The disturbance is the only external force, so the first one iterated is it.
		CExternalForce storm = (CExternalForce) eco.getExternalForce().iterator().next();

		// a new happen type changes the rows of the properties panel
		eco.setElementProperty(storm, "Type", ExternalForce.HappenType.PROGRAMMED);
		assertEquals(ExternalForce.HappenType.PROGRAMMED, storm.getHappenType());
	}
}
