package fr.quabemex.trophicnetwork.ctrl.application.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.quabemex.trophicnetwork.core.query.result.QueryResult;
import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CExternalForce;
import fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher;
import fr.quabemex.trophicnetwork.ctrl.query.CSpeciesStateSelector;
import fr.quabemex.trophicnetwork.gui.application.PApplication;
import fr.quabemex.trophicnetwork.gui.application.swing.PApplicationSwing;
import fr.quabemex.trophicnetwork.gui.application.swing.PFactorySwing;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystem;
import fr.quabemex.trophicnetwork.gui.ecosystem.jgraph.PEcoSystemFactoryJGraph;
import fr.quabemex.trophicnetwork.gui.ecosystem.jgraph.PEcoSystemJGraph;
import fr.quabemex.trophicnetwork.gui.query.PQueryLauncher;
import fr.quabemex.trophicnetwork.gui.query.swing.PQueryLauncherSwing;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's start, its settings kept in the home folder, the File menu's save and open and
 * the Query tab's batch, with the controller built as Application.main builds it (for save and
 * open, with the file choosers answered).
 */
public class CApplicationImplTest {

	/**
	 * Set once per class: the home folder and the locale to restore after each test.
	 */
	private static File home;
	private static Locale locale;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void setHome() throws IOException {
		// The home folder is read once, when CApplication is first used in this JVM.
		if (System.getProperty("ecosystem.home") == null) {
			// A value already given to the JVM is kept; this must run before CApplication is first
			// used, as its home folder is fixed then.
			System.setProperty("ecosystem.home",
					Files.createTempDirectory("ecosystem-home").toString());
		}
		assertNotNull("ecosystem.home was not set before CApplication was first used",
				CApplication.HOME_FOLDER_NAME);
		home = new File(CApplication.HOME_FOLDER_NAME);
		locale = Locale.getDefault();
	}

	@Before
	public void noConfig() {
		// Each start finds no config file and so uses the defaults; delete on a missing file does
		// nothing.
		new File(home, "config.xml").delete();
	}

	@After
	public void closeWindows() {
		// Disposing every frame leaves window() only the window of the next start.
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
		// a start in French switches the translator and the default locale
		Translator.setLanguage(Translator.AUTO_LONG_NAME);
		Locale.setDefault(locale);
		System.setProperty("user.language", locale.getLanguage());
		System.setProperty("user.country", locale.getCountry());
	}

	@Test
	public void startShowsANewEcosystemInTheEditor() {
		new CApplicationImpl(new PFactorySwing(PEcoSystemFactoryJGraph.getInstance()));

		PApplicationSwing window = window();
		assertTrue(window.isShowing());
		// The new ecosystem has no file yet, so the title begins with the untitled name.
		assertTrue(window.getTitle().startsWith("Untitled - "));
		JTabbedPane tabs = (JTabbedPane) window.getContentPane().getComponent(0);
		assertEquals(0, tabs.getSelectedIndex());
		PEcoSystem editor = (PEcoSystemJGraph) tabs.getComponentAt(0);
		assertTrue(((CEcoSystem) editor.getCtrl()).getSpecies().isEmpty());
		// A start creates the species folder inside the home folder.
		assertTrue(new File(home, "species").isDirectory());
	}

	@Test
	public void parametersAreWrittenAtExitAndReadBackAtTheNextStart() throws IOException {
		File verifyta = this.folder.newFile("verifyta");
		verifyta.setExecutable(true);
		CApplication first = new CApplicationImpl(
				new PFactorySwing(PEcoSystemFactoryJGraph.getInstance()));
		// as the Parameters dialog's Save button does
		first.setLanguage("français");
		// Language, processes, verifier path, name display and species colour are all changed, so
		// each must come back from the file.
		first.setNBProcess(3);
		first.setVerifytaPath(verifyta.getPath());
		first.setDisplayName(false);
		first.setSpeciesBackground(new Color(40, 50, 60));
		// as exit does before System.exit
		Config config = new Config();
		// The fields copied must match what exit writes, or the next start reads defaults for the
		// missing ones.
		config.uppaalPath = first.getUPPAALPath();
		config.verifytaPath = first.getVerifytaPath();
		config.displayName = first.displayName();
		config.displayDC = first.displayDC();
		config.ecosystemBackground = first.getEcosystemBackground();
		config.speciesBackground = first.getSpeciesBackground();
		config.pressureBackground = first.getPressureBackground();
		config.disturbanceBackground = first.getDisturbanceBackground();
		config.language = first.getLanguage();
		config.nbProcess = first.getNBProcess();
		assertEquals(CParserConfigFile.OK,
				CParserConfigFile.save(config, new File(home, "config.xml")));
		// Closing also restores the language and locale, so the French in the next start can come
		// only from the config file.
		closeWindows();

		CApplication next = new CApplicationImpl(
				new PFactorySwing(PEcoSystemFactoryJGraph.getInstance()));
		assertEquals("français", next.getLanguage());
		assertEquals(3, next.getNBProcess());
		assertEquals(verifyta.getPath(), next.getVerifytaPath());
		assertFalse(next.displayName());
		assertEquals(new Color(40, 50, 60), next.getSpeciesBackground());
		// The French title shows the saved language was applied at start.
		assertTrue(window().getTitle().startsWith("Sans titre - "));
	}

	// Faults in the rules the File menu rests on

	@Test
	public void aNewEcosystemSavedUnchangedOpensAgain() {
		Answers ui = new Answers();
		CApplication app = new CApplicationImpl(ui);
		// Both choosers answer this path, so save writes it and load reads it back.
		ui.file = new File(this.folder.getRoot(), "empty.eco").getPath();
		app.saveEcoSystem();
		app.loadEcoSystem();
		// No warning may appear for an ecosystem saved with nothing in it.
		assertEquals(new ArrayList<String>(), ui.warnings);
		assertTrue(window().getTitle().startsWith(ui.file + " - "));
	}

	@Test
	public void aStockInANewEcosystemIsDrawnInTheDisturbanceColour() {
		Answers ui = new Answers();
		CApplication app = new CApplicationImpl(ui);
		// ui.editor was caught by the proxy when the window received the editor.
		CEcoSystem eco = (CEcoSystem) ui.editor.getCtrl();
		eco.createStock(10, 10);
		CExternalForce stock = (CExternalForce) eco.getExternalForce().iterator().next();
		// The stock's graph cell must carry the disturbance colour the application holds.
		assertEquals(app.getDisturbanceBackground(), GraphConstants
				.getBackground(((DefaultGraphCell) stock.getPresentation()).getAttributes()));
	}

	@Test
	public void yesThenACancelledChooserKeepsTheNetwork() {
		Answers ui = new Answers();
		CApplication app = new CApplicationImpl(ui);
		CEcoSystem eco = (CEcoSystem) ui.editor.getCtrl();
		eco.createSpecies(10, 10);
		eco.createSpecies(200, 10);
		// "Yes" to "Do you want to save it?", then the chooser is cancelled: no file is given
		app.newEcoSystem();
		// With the chooser giving no file, the editor keeps the same controller, both species and
		// the unsaved flag.
		assertEquals(eco, ui.editor.getCtrl());
		assertEquals(2, eco.getSpecies().size());
		assertTrue(eco.isModifiedSinceSaved());
	}

	/**
	 * File > Open the example, then in the Query tab a batch of two questions on Prey Low: the
	 * progress dialog numbers each query of the batch, the results only go to the history, and a
	 * query launched on its own afterwards shows its result.
	 */
	@Test(timeout = 120000)
	public void aBatchRunsItsQueriesInTurnThenASingleQueryShowsItsResult() throws Exception {
		Answers ui = new Answers();
		CApplication app = new CApplicationImpl(ui);
		// The verifier path is taken relative to the working folder, so the test must run from the
		// project root.
		app.setVerifytaPath(new File("stubs/verifyta/verifyta").getAbsolutePath());
		ui.file = new File("examples/prey-predator.eco").getAbsolutePath();
		app.loadEcoSystem();
		// entering the Query tab generates the automaton
		EventQueue.invokeAndWait(() -> ((JTabbedPane) window().getContentPane().getComponent(0))
				.setSelectedIndex(1));
		CSpeciesStateSelector prey = ui.tab.selectors.iterator().next();
		assertEquals("Prey", prey.getSpeciesName());
		// States are selected by their index in the ordered names, not by name.
		prey.setSelectedState(prey.getOrderedStateNames().indexOf("Low"), true);
		Collection<CSpeciesStateSelector> selection = Collections.singleton(prey);

		ui.queries.insertReachableBatch(selection);
		ui.queries.insertAlwaysBatch(selection);
		EventQueue.invokeAndWait(() -> ui.queries.launchBatch());
		// The progress dialog is started once per query of the batch, numbered from 1.
		assertEquals(Arrays.asList("1/2", "2/2"), ui.tab.progress);
		assertTrue(ui.queries.hasQueryHistory());
		// Batch results go to the history only; none is shown.
		assertTrue(ui.tab.shown.isEmpty());

		EventQueue.invokeAndWait(() -> ui.queries.launchReachableQuery(selection));
		// The single query's result arrives on another thread, so it is awaited: at most 100 tries
		// of 50 ms, 5 seconds.
		for (int i = 0; i < 100 && ui.tab.shown.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, ui.tab.shown.size());
		assertEquals(Boolean.TRUE, ui.tab.shown.get(0).getResult());
	}

	/**
	 * The Swing window, with the questions answered Yes, the file choosers answered by
	 * {@link #file} and the warnings kept in {@link #warnings}.
	 */
	private static class Answers extends PFactorySwing {

		String file;
		PEcoSystem editor;
		final List<String> warnings = new ArrayList<String>();
		CQueryLauncher queries;
		QueryTab tab;

		Answers() {
			super(PEcoSystemFactoryJGraph.getInstance());
		}

		@Override
		public PApplication newPApplication(CApplication ctrl) {
			final PApplication window = super.newPApplication(ctrl);
			// Only the methods named below are answered here; every other call reaches the real
			// window.
			return (PApplication) Proxy.newProxyInstance(PApplication.class.getClassLoader(),
					new Class<?>[] { PApplication.class }, (proxy, method, args) -> {
						switch (method.getName()) {
						case "askOpenFileName":
						case "askSaveFileName":
							return this.file;
						case "displayConfirmMessage":
							// Every question is answered Yes.
							return JOptionPane.YES_OPTION;
						case "displayWarningMessage":
							this.warnings.add((String) args[0]);
							// Warnings are kept for the test instead of being shown.
							return false;
						case "setPEcosystem":
							// The editor is kept, then the call falls through so the real window
							// still gets it.
							this.editor = (PEcoSystem) args[0];
							// fall through
						default:
							return method.invoke(window, args);
						}
					});
		}

		@Override
		public PQueryLauncher newPQueryLauncher(CQueryLauncher ctrl) {
			this.queries = ctrl;
			// The tab is kept so the test can read its selectors, progress and shown results.
			return this.tab = new QueryTab(ctrl);
		}
	}

	/**
	 * The Query tab, which keeps its species selectors, the batch places that its progress dialog
	 * shows, and the results that it would show in a dialog.
	 */
	private static class QueryTab extends PQueryLauncherSwing {

		private static final long serialVersionUID = 1L;

		Collection<CSpeciesStateSelector> selectors;
		final List<String> progress = new ArrayList<String>();
		/**
		 * Synchronized because results are added from another thread while the test polls the
		 * list.
		 */
		final List<QueryResult<?, ?, ?>> shown = Collections
				.synchronizedList(new ArrayList<QueryResult<?, ?, ?>>());

		QueryTab(CQueryLauncher ctrl) {
			super(ctrl);
		}

		@Override
		public void setSpecies(Collection<CSpeciesStateSelector> species) {
			this.selectors = species;
			super.setSpecies(species);
		}

		@Override
		public void startProgressBar(int batchProgress, int batchSize) {
			this.progress.add(batchProgress + "/" + batchSize);
			// The real progress dialog still runs after the place is recorded.
			super.startProgressBar(batchProgress, batchSize);
		}

		@Override
		public void displayResult(QueryResult<?, ?, ?> query) {
			// No dialog opens; the result is only kept.
			this.shown.add(query);
		}
	}

	/**
	 * Returns the first showing application window, or null when none is showing.
	 */
	private static PApplicationSwing window() {
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof PApplicationSwing && frame.isShowing()) {
				return (PApplicationSwing) frame;
			}
		}
		return null;
	}
}
