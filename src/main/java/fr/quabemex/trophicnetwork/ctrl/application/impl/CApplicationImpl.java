package fr.quabemex.trophicnetwork.ctrl.application.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.SaveLoadEcoSystemXML;
import fr.quabemex.trophicnetwork.core.generator.impl.AutomatonCharacteristics;
import fr.quabemex.trophicnetwork.core.generator.impl.EcoSystemAutomatonGenerator;
import fr.quabemex.trophicnetwork.core.generator.impl.ParserAutomatonCharac;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.SaveLoadAutomatonUPPAAL;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.TimedAutomatonFactoryCore;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;
import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystemFactory;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CEcoSystemFactoryImpl;
import fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher;
import fr.quabemex.trophicnetwork.ctrl.query.impl.CQueryLauncherImpl;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl.CTimedAutomatonFactoryCore;
import fr.quabemex.trophicnetwork.gui.application.PApplication;
import fr.quabemex.trophicnetwork.gui.application.PFactory;
import fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph.PTimedAutomatonFactoryJGraph;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * This class is the implementation of CApplication, which includes the control interface of EcoMata application.
 *
 */
public class CApplicationImpl implements CApplication {

	/** Buffer size for IO operations */
	private final static int BUFFER_SIZE = 1024;

	/** System temp directory */
	private final static String SYSTEM_TEMP_DIR = System
			.getProperty("java.io.tmpdir");

	/** Zip File seperator */
	private final static String ZIP_SEPARATOR = "/";

	/** Ecosystem xml file name in EcoMata save file */
	private final static String ECOSYSTEM_FILE_NAME = "Ecosystem.xml";

	/** Automaton xml file name */
	private final static String AUTOMATON_FILE_NAME = "Automaton.xml";

	/** Automaton characteristic file name. */
	private final static String AUTOMATON_CHARACTERISTIC_FILE_NAME = "AutomatonDesc.xml";

	/** Report file of last generation. */
	private final static String GENERATION_REPORT_FILE_NAME = "Report.txt";

	/** Batch xml file name */
	private final static String QUERY_BATCH_FILE_NAME = "QueryBatch.xml";

	/** Query result xml file name */
	private final static String QUERY_RESULT_FILE_NAME = "QueryResult.xml";

	/** Meta information file name */
	private final static String META_INFO_FILE_NAME = "METAFILE.xml";

	/** Configuration file name */
	private final static String CONFIG_FILE_NAME = "config.xml";

	/** Species library folder name */
	private final static String SPECIES_LIBRARY_FOLDER = "species";

	/** Temp folder base name */
	private final static String TEMP_FOLDER_BASE = "ecosystem";

	/** Save files extension */
	private final static String SAVE_FILE_EXTENSION = "eco";

	/** Save files extension description */
	private final static String SAVE_FILE_DESCRIPTION = "Ecosystem save file";

	/** Image format for export */
	private final static String EXPORT_IMAGE_FORMAT = "png";

	/** Image format description */
	private final static String EXPORT_IMAGE_DESCRIPTION = "Portable Network Graphics";

	/** Presentation controled by ctrl */
	private PApplication presentation;

	/** Title of application */
	private String title;

	/** Path of UPPAAL */
	private String uppaalPath = "";

	/** Path of Verifyta */
	private String verifytaPath = "";

	/** Set whether to display names in ecosystem model */
	private boolean displayName = true;

	/** Set whether to display DC in ecosystem model */
	private boolean displayDC = true;

	/** Background color of ecosystem */
	private Color ecosystemBackground = Color.WHITE;

	/** Background color of species model */
	private Color speciesBackground = Color.GREEN;

	/** Background color of pressure model */
	private Color pressureBackground = Color.BLUE;

	/** Background color of disturbance model */
	private Color disturbanceBackground = Color.RED;

	/** File path of last operated save file */
	private String lastFile;

	/** Warning message of DC feeding sums greater than 1. */
	private boolean displayDCWarning = true;

	/** Warning message of stable ecosystem. */
	private boolean displayStableWarning = true;

	/** Warning messages of export query results. */
	private boolean displayExportWarning = true;

	/** Warning messages of custom automaton. */
	private boolean displayCustomWarning = true;

	/** Language of Text. */
	private String language = Translator.AUTO_LONG_NAME;

	/** Number of query processes. */
	private int nbProcess = 1;

	/** Meta information class */
	private MetaInfo metainfo;

	/** Current working folder */
	private File workingFolder;

	/** File filter of EcoMata supported file format */
	private final FileFilter ecosystemFilter;

	/** File filter of XML file format */
	private final FileFilter xmlFilter;

	/** File filter of Portable Network Graphics file format */
	private final FileFilter pngFilter;

	/** Species library folder */
	private final File speciesLibraryFolder;

	/** Ecosystem model control */
	private CEcoSystem ecosystem;

	/** Ecosystem factory */
	private CEcoSystemFactory ecosystemFactory;

	/** Query launcher */
	private CQueryLauncher querylauncher;

	/** File name of opened save file */
	private String saveZipFileName;

	/**
	 * Constructor of EcoMata application controller.
	 *
	 * @param pFactory
	 *            presentation factory
	 */
	public CApplicationImpl(PFactory pFactory) {
		// The home folder holds the config file and the species library. Without it the program
		// cannot find either, so it stops at once with exit status 255.
		if (HOME_FOLDER_NAME == null) {
			System.err.println(Translator
					.translate("ecosystem.home parameter is missing"));
			System.err.println(Translator
					.translate("Please add the following string to JVM parameter")
					+ " -Decosystem.home=PROGRAM_FOLDER.");
			System.exit(255);
		}

		File configFile = new File(HOME_FOLDER_NAME, CONFIG_FILE_NAME);
		if (configFile.canRead()) {
			// Only a readable config file is parsed. If it is missing or unreadable, the field
			// defaults above are used. Paths and colours go through the setters, so invalid or
			// null values keep those defaults.
			Config config = CParserConfigFile.load(configFile);
			if (config != null) {
				setUPPAALPath(config.uppaalPath);
				setVerifytaPath(config.verifytaPath);
				setDisplayName(config.displayName);
				setDisplayDC(config.displayDC);
				setEcosystemBackground(config.ecosystemBackground);
				setSpeciesBackground(config.speciesBackground);
				setPressureBackground(config.pressureBackground);
				setDisturbanceBackground(config.disturbanceBackground);
				this.lastFile = config.lastFile;
				if (lastFile == null) {
					lastFile = "";
				}
				this.displayDCWarning = config.displayDCWarning;
				this.displayStableWarning = config.displayStableWarning;
				this.displayExportWarning = config.displayExportWarning;
				this.displayCustomWarning = config.displayCustomWarning;
				this.language = config.language;
				Translator.setLanguage(language);
				// The language is read back after it is set, so the stored value is the one the
				// translator actually chose, for example when "Auto" is resolved.
				language = Translator.getLanguage();
				nbProcess = config.nbProcess;
			}
		}

		// With no presentation factory, no presentation, launcher or ecosystem factory is created.
		// newEcoSystem then needs ecosystemFactory, so a null factory makes construction fail.
		if (pFactory != null) {
			// create presentation
			presentation = pFactory.newPApplication(this);
			// create query launcher
			querylauncher = new CQueryLauncherImpl(this, pFactory);
			// The launcher may clamp the process count, so the value is read back and the same
			// number is saved on exit.
			querylauncher.setVerifytaPath(verifytaPath);
			querylauncher.setNBProcess(nbProcess);
			nbProcess = querylauncher.getNBProcess();
			if (presentation != null) {
				presentation.setPQueryLauncher(querylauncher.getPresentation());
			}
			// create ecosystem factory
			ecosystemFactory = new CEcoSystemFactoryImpl(this, pFactory
					.getPEcoSystemFactory());
		}

		metainfo = new MetaInfo();

		// check the species library folder
		speciesLibraryFolder = new File(HOME_FOLDER_NAME,
				SPECIES_LIBRARY_FOLDER);
		// The result of mkdirs is not checked. The folder may still be missing if it could not be
		// created.
		if (!speciesLibraryFolder.exists()) {
			// create species library folder if not exists
			speciesLibraryFolder.mkdirs();
		}

		// create file filters
		ecosystemFilter = new FileFilter() {

			// Folders are accepted as well so that the file chooser can move through the tree.
			// Only files are matched on the lower-cased extension, so "A.ECO" is accepted.
			public boolean accept(File f) {
				if (f != null) {
					if ((f.isFile() && f.getAbsolutePath().toLowerCase()
							.endsWith("." + SAVE_FILE_EXTENSION))
							|| f.isDirectory()) {
						return true;
					}
				}
				return false;
			}

			public String getDescription() {
				return "." + SAVE_FILE_EXTENSION + " "
						+ Translator.translate(SAVE_FILE_DESCRIPTION);
			}

		};
		xmlFilter = new FileFilter() {

			public boolean accept(File f) {
				if (f != null) {
					if ((f.isFile()
							&& f.getAbsolutePath().toLowerCase().endsWith(
									".xml"))
							|| f.isDirectory()) {
						return true;
					}
				}
				return false;
			}

			public String getDescription() {
				return ".xml" + " "
						+ Translator.translate("XML File");
			}

		};
		pngFilter = new FileFilter() {

			public boolean accept(File f) {
				if (f != null) {
					if ((f.isFile() && f.getAbsolutePath().toLowerCase()
							.endsWith("." + EXPORT_IMAGE_FORMAT))
							|| f.isDirectory()) {
						return true;
					}
				}
				return false;
			}

			public String getDescription() {
				return "." + EXPORT_IMAGE_FORMAT + " "
						+ Translator.translate(EXPORT_IMAGE_DESCRIPTION);
			}

		};

		// create a new ecosystem
		newEcoSystem();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication#exit()
	 */
	public void exit() {
		// check if ecosystem has been saved
		if (checkSave()) {
			// clear temp folder
			clearFolder(workingFolder);
			// save configure file
			Config config = new Config();
			config.uppaalPath = uppaalPath;
			config.verifytaPath = verifytaPath;
			config.displayName = displayName;
			config.displayDC = displayDC;
			config.ecosystemBackground = ecosystemBackground;
			config.speciesBackground = speciesBackground;
			config.pressureBackground = pressureBackground;
			config.disturbanceBackground = disturbanceBackground;
			config.lastFile = lastFile;
			config.displayDCWarning = displayDCWarning;
			config.displayStableWarning = displayStableWarning;
			config.displayExportWarning = displayExportWarning;
			config.displayCustomWarning = displayCustomWarning;
			config.language = language;
			config.nbProcess = nbProcess;
			// The settings, including warning choices made during this session, are written back
			// to the home folder before the JVM ends.
			File configFile = new File(HOME_FOLDER_NAME + FILE_SEPARATOR
					+ CONFIG_FILE_NAME);
			CParserConfigFile.save(config, configFile);
			System.exit(0);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication#displayWarningMessage(java.lang.String, boolean)
	 */
	public boolean displayWarningMessage(String message, boolean showDisable) {
		if (message != null && presentation != null) {
			return presentation.displayWarningMessage(message, showDisable);
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #getSpeciesLibraryFolder()
	 */
	public File getSpeciesLibraryFolder() {
		return speciesLibraryFolder;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #generateAutomaton()
	 */
	public boolean generateAutomaton() {
		// proceed only if ecosystem model exists
		if (ecosystem != null) {
			// check sync string of each custom automaton
			boolean noError = true;
			for (ExternalForce ef : ecosystem.getExternalForce()) {
				if (ef.getProgramType() == ExternalForce.ProgramType.CUSTOM) {
					// Every custom external force is checked, and one invalid sync string blocks
					// generation. When there is no presentation, generation goes ahead even with
					// invalid strings.
					noError = noError
							&& EcoSystemAutomatonGenerator
									.checkCustomEFSync((CTimedAutomaton) ef
											.getCustomAutomaton());
				}
			}
			if (noError == false && presentation != null) {
				String warningMessage = Translator
						.translate("There are invalid sync strings in custom automaton.")
						+ "\n"
						+ Translator
								.translate("Please correct them before generate.");
				presentation.displayWarningMessage(warningMessage, false);
				return false;
			}

			// check whether the sum of DC feeding of any species is greater than 1
			if (displayDCWarning) {
				Collection<Species> superDC = EcoSystemAutomatonGenerator
						.checkDC(ecosystem);

				if (superDC.size() > 0) {
					String warningMessage;
					if (superDC.size() > 1) {
						warningMessage = Translator
								.translate("Warning! The sums of DC feeding") + " ";
					} else {
						warningMessage = Translator
								.translate("Warning! The sum of DC feeding") + " ";
					}
					for (Species s : superDC) {
						warningMessage += s.getName() + " ";
					}
					if (superDC.size() > 1) {
						warningMessage += Translator
								.translate("are greater than 1.");
					} else {
						warningMessage += Translator
								.translate("is greater than 1.");
					}
					warningMessage += "\n"
							+ Translator
									.translate("This may cause inaccurate result of query.");

					if (presentation != null) {
						// The presentation returns true when the user ticks the option to stop
						// this warning. Negating the result turns the warning off for the rest of
						// the session, and exit writes that choice to the config file.
						displayDCWarning = !presentation.displayWarningMessage(
								warningMessage, true);
					}
				}
			}

			// warn if there is no source of change in the ecosystem,
			// the ecosystem will then stay stable
			if (displayStableWarning) {
				if (!EcoSystemAutomatonGenerator.checkEFChangeSources(ecosystem)) {
					String warningMessage = Translator
							.translate("Warning! There is no source of change in the ecosystem.")
							+ "\n"
							+ Translator
									.translate("The ecosystem will stay stable.");
					// display warning message
					if (presentation != null) {
						displayStableWarning = !presentation
								.displayWarningMessage(warningMessage, true);
					}
				}
			}

			// ask user to export query result when generating automaton, since
			// generation will clear query history
			if (displayExportWarning && querylauncher.hasQueryHistory()) {
				String warningMessage = Translator
						.translate("Warning! Regenerate automaon will clear query history.")
						+ "\n"
						+ Translator.translate("Click OK to export.");
				if (presentation != null) {
					displayExportWarning = !presentation
							.displayWarningMessage(warningMessage, true);
					// The flag is still true only when the user did not ask to silence the
					// warning. In that case the OK click is taken as a request to export before
					// the history is cleared.
					if (displayExportWarning) {
						exportQueryXML();
					}
				}
			}

			// generate timed automaton based on ecosystem model
			if (presentation != null) {
				presentation.setBusyCursor();
			}
			TimedAutomatonConfig config = EcoSystemAutomatonGenerator
					.generate(ecosystem,
							TimedAutomatonFactoryCore.getInstance(),
							new CTimedAutomatonFactoryCore(
									new PTimedAutomatonFactoryJGraph()));
			if (config != null) {
				// save timed automaton to working folder
				File automatonFile = new File(workingFolder,
						AUTOMATON_FILE_NAME);
				int result = SaveLoadAutomatonUPPAAL.save(config, automatonFile
						.getAbsolutePath());
				// A non-zero result from the UPPAAL save means the write failed. The report,
				// characteristics and launcher binding are then skipped, so the model stays marked
				// as modified since generation.
				if (result != IOAlgoUtilities.OK) {
					// there is some problem in disk
					displayWarningMessage(
							Translator
									.translate("Generation failed due to disk problem."),
							false);
				} else {
					AutomatonCharacteristics charact = EcoSystemAutomatonGenerator
							.getAutomatonCharacteristics();
					// automaton generated, store report and characteristics
					try {
						// Export report
						File reportFile = new File(workingFolder,
								GENERATION_REPORT_FILE_NAME);
						FileOutputStream fos = new FileOutputStream(reportFile);
						fos.write(EcoSystemAutomatonGenerator
								.getGenerationReport().getBytes("UTF-8"));
						fos.close();

						// Export automaton characteristic
						File charFile = new File(workingFolder,
								AUTOMATON_CHARACTERISTIC_FILE_NAME);
						ParserAutomatonCharac.save(charact, charFile);
					} catch (IOException e) {
						// ignore
					}

					// reset modification flag and query batch
					ecosystem.clearModifiedSinceGenerated();
					querylauncher.setEcoSystem(ecosystem, automatonFile
							.getAbsolutePath());

					String complexityMessage = "<html>"
							+ Translator
									.translate("Warning! Automaton is quite complex.")
							+ "<br>";
					// Only complexity levels 2 and 3 raise the warning. Any other value skips the
					// dialog even though the message text has been built.
					boolean complexityWarning = charact.complexity == EcoSystemAutomatonGenerator.COMPLEXITY_MIDDLE
							|| charact.complexity == EcoSystemAutomatonGenerator.COMPLEXITY_HIGH;
					if (charact.complexity == EcoSystemAutomatonGenerator.COMPLEXITY_MIDDLE) {
						complexityMessage += "<font color=#FF7F00>"
								+ Translator
										.translate("Query processing might be a little slow")
								+ "</font>";
					} else if (charact.complexity == EcoSystemAutomatonGenerator.COMPLEXITY_HIGH) {
						complexityMessage += "<font color=#FF0000>"
								+ Translator
										.translate("Query processing may be very slow")
								+ "</font>";
					}
					complexityMessage += "</html>";
					if (complexityWarning) {
						displayWarningMessage(complexityMessage, false);
					}
				}
			}
			if (presentation != null) {
				presentation.setNormalCursor();
			}
			// True is returned whenever an ecosystem exists, including when the generator returned
			// no configuration or the disk write failed. Only a sync-string error or a missing
			// model returns false.
			return true;
		}
		return false;
	}

	public void displayGenerationReport() {
		// get report file and characteristic file
		File reportFile = new File(workingFolder, GENERATION_REPORT_FILE_NAME);
		File charFile = new File(workingFolder,
				AUTOMATON_CHARACTERISTIC_FILE_NAME);
		// The report is shown only when both the report and the characteristics files are present,
		// that is, after a generation that wrote to disk without error.
		if (reportFile.canRead() && charFile.canRead() && presentation != null) {
			try {
				// load report
				byte[] buffer = new byte[BUFFER_SIZE];
				FileInputStream fis = new FileInputStream(reportFile);
				// The report is read in blocks until the stream reports nothing more available,
				// then decoded as a whole as UTF-8, the charset it was written in.
				int length = fis.available();
				ByteArrayOutputStream sbr = new ByteArrayOutputStream(length);
				while (fis.available() > 0) {
					int read = fis.read(buffer);
					sbr.write(buffer, 0, read);
				}
				fis.close();
				// load characteristic
				AutomatonCharacteristics ac = ParserAutomatonCharac.load(charFile);
				if (ac != null) {
					// display report to user
					presentation.displayGenerationReport(ac.toString(), sbr
							.toString("UTF-8"));
				}
			} catch (IOException e) {
				// do nothing
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #aboutToQuery()
	 */
	public void aboutToQuery() {
		// check if files exists
		File automatonFile = new File(workingFolder, AUTOMATON_FILE_NAME);
		if (!automatonFile.canRead()) {
			if (presentation == null) {
				return;
			}
			// automaton file does not exists, try generate
			int answer = presentation.displayConfirmMessage(Translator
					.translate("Auotmaton file has not been generated yet.")
					+ "\n"
					+ Translator.translate("Do you want to generate it?"),
					YES_NO_QUESTION);
			// When the user declines, or generation is blocked, the editor is shown again and the
			// query step is not entered.
			if (answer != JOptionPane.YES_OPTION || !generateAutomaton()) {
				presentation.turnToEditor();
				return;
			}
		} else if (ecosystem != null && ecosystem.isModifiedSinceGenerated()) {
			if (presentation == null) {
				return;
			}
			// ecosystem model has been modified, ask to re-generate
			int answer = presentation
					.displayConfirmMessage(
							Translator
									.translate("Ecosystem model has been modified since last generation.")
									+ "\n"
									+ Translator
											.translate("Do you want to generate it?"),
							YES_NO_CANCEL_QUESTION);
			// NO goes on to query the older automaton. CANCEL goes back to the editor. Other
			// answers, such as closing the dialog, also fall through to the query step.
			switch (answer) {
			case JOptionPane.YES_OPTION:
				generateAutomaton();
				break;
			case JOptionPane.CANCEL_OPTION:
				presentation.turnToEditor();
				return;
			}
		}

		// check if path of verifyta is set
		File verifytaFile = new File(verifytaPath);
		// A warning and the parameter dialog are shown, but the batch is refreshed whatever the
		// user then sets.
		if (!verifytaFile.canExecute() && presentation != null) {
			presentation
					.displayWarningMessage(
							Translator
									.translate("Verifyta path has not been currectly set."),
							false);
			presentation.displayParameterDialog();
		}

		// refresh query batch
		querylauncher.refreshBatch();

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #newEcoSystem()
	 */
	public void newEcoSystem() {
		// check whether needs to save
		if (checkSave()) {
			// The old folder is kept until the new ecosystem exists. If creation fails, the method
			// returns before the old folder is cleared or restored. If the factory returns null,
			// the new temp folder is cleared and the old one comes back.
			File lastWorkingFolder = workingFolder;
			workingFolder = createTempFolder();

			// create a new ecosystem
			try {
				ecosystem = (CEcoSystem) ecosystemFactory.newEcoSystem();
			} catch (Exception e) {
				return;
			}

			if (ecosystem != null) {
				// clear last temp folder if exist
				clearFolder(lastWorkingFolder);
				// set save file name to NULL since it is a unsaved file
				this.saveZipFileName = null;

				// set presentation of ecosystem model
				if (presentation != null && ecosystem != null) {
					presentation.setPEcosystem(ecosystem.getPresentation());
					presentation.turnToEditor();
				}

				// set modification tag
				ecosystem.clearModifiedSinceSaved();
				ecosystem.setModifiedSinceGenerated();

				// set background color
				ecosystem.setEcosystemBackground(ecosystemBackground);
				ecosystem.setSpeciesBackground(speciesBackground);
				ecosystem.setPressureBackground(pressureBackground);
				ecosystem.setDisturbanceBackground(disturbanceBackground);
				// Stocks take the disturbance colour, as on load.
				ecosystem.setStockBackground(disturbanceBackground);

				// set meta data
				metainfo.userName = System.getProperty("user.name");
				metainfo.version = VERSION;

				// set window title to default
				setTitle();
			} else {
				// change working folder back to last one
				clearFolder(workingFolder);
				workingFolder = lastWorkingFolder;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #loadEcoSystem()
	 */
	public void loadEcoSystem() {
		// check whether needs to save
		if (checkSave() && presentation != null) {
			// use GUI file chooser to choose open file name
			String newZipFileName = presentation.askOpenFileName(ecosystemFilter);
			if (newZipFileName != null) {
				// file name chosen, unzip file to temp folder
				boolean error = false;
				String errorMessage = "No error occured";
				// Loading unzips into a fresh temp folder. The previous folder and model stay in
				// place until every step has succeeded, so a corrupt file leaves the current
				// session unchanged.
				File lastWorkingFolder = workingFolder;
				workingFolder = createTempFolder();
				error = (workingFolder == null);
				if (error) {
					errorMessage = Translator
							.translate("Could not create temp folder");
				}
				if (!error) {
					error = !unzipArchive(newZipFileName);
					if (error) {
						errorMessage = Translator.translate("Save file corrupted");
					}
				}

				// temp variables to hold loaded objects
				CEcoSystem newEcoSystem = null;
				MetaInfo newMetaInfo = null;

				if (!error) {
					// load ecosystem file
					File ecoSystemFile = new File(workingFolder,
							ECOSYSTEM_FILE_NAME);
					try {
						newEcoSystem = (CEcoSystem) SaveLoadEcoSystemXML.load(
								ecosystemFactory, ecoSystemFile
										.getAbsolutePath());
						// Each later step runs only when all earlier steps succeeded, and
						// errorMessage keeps the reason for the first failure.
						error = (newEcoSystem == null);
						if (error) {
							errorMessage = Translator
									.translate("Error in ecosystem file");
						}
					} catch (ClassCastException e) {
						error = true;
						errorMessage = Translator
								.translate("Error in ecosystem file");
					}
				}
				if (!error) {
					// open meta file
					File newMetaFile = new File(workingFolder, META_INFO_FILE_NAME);
					newMetaInfo = CParserMetaFile.load(newMetaFile);
					error = (newMetaInfo == null);
					if (error) {
						errorMessage = Translator.translate("Meta file corrupted");
					}
				}

				if (!error) {
					// replace old EcoSystem
					ecosystem = newEcoSystem;
					this.saveZipFileName = newZipFileName;
					// set last file to this file
					this.lastFile = newZipFileName;
					// replace meta information
					metainfo = newMetaInfo;

					// set timed automaton file to fit load save file
					if (querylauncher != null) {
						File automatonFile = new File(workingFolder,
								AUTOMATON_FILE_NAME);
						// Query result and batch are loaded only when the archive also holds a
						// generated automaton, because the launcher is bound to that automaton
						// file first.
						if (automatonFile.canRead()) {
							querylauncher.setEcoSystem(ecosystem, automatonFile
									.getAbsolutePath());
							// load query result
							File queryResultFile = new File(workingFolder,
									QUERY_RESULT_FILE_NAME);
							if (queryResultFile.canRead()) {
								querylauncher.loadQueryResult(queryResultFile
										.getAbsolutePath());
							}
							// load query batch
							File queryBatchFile = new File(workingFolder,
									QUERY_BATCH_FILE_NAME);
							if (queryBatchFile.canRead()) {
								querylauncher.loadQueryBatch(queryBatchFile
										.getAbsolutePath(), ecosystem);
							}
						}
					}

					// load ecosystem model
					presentation.setPEcosystem(ecosystem.getPresentation());
					// set controller main panel to editor panel
					presentation.turnToEditor();

					// set modification tag
					ecosystem.clearModifiedSinceSaved();
					// The regeneration flag comes from the meta file rather than being set
					// unconditionally, so a save made right after generation can be queried
					// without generating again.
					if (newMetaInfo.isAutomatonUpToDate) {
						ecosystem.clearModifiedSinceGenerated();
					} else {
						ecosystem.setModifiedSinceGenerated();
					}

					// set background color
					ecosystem.setEcosystemBackground(ecosystemBackground);
					ecosystem.setSpeciesBackground(speciesBackground);
					ecosystem.setPressureBackground(pressureBackground);
					ecosystem.setDisturbanceBackground(disturbanceBackground);
					// The stock background is given the disturbance colour because no separate
					// stock colour is kept here.
					ecosystem.setStockBackground(disturbanceBackground);

					// clear last temp folder
					clearFolder(lastWorkingFolder);
					// set title
					setTitle();
				} else {
					// file corrupted
					displayWarningMessage(errorMessage, false);
					// change working folder back to last one
					clearFolder(workingFolder);
					workingFolder = lastWorkingFolder;
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #saveEcoSystem()
	 */
	public void saveEcoSystem() {
		// has not been saved
		if (saveZipFileName == null && presentation != null) {
			String newZipFileName = presentation.askSaveFileName(ecosystemFilter);
			if (newZipFileName != null) {
				if (!newZipFileName.toLowerCase().endsWith("."
						+ SAVE_FILE_EXTENSION)) {
					newZipFileName = newZipFileName + "."
							+ SAVE_FILE_EXTENSION;
				}
				File file = new File(newZipFileName);
				// The overwrite prompt repeats until the user accepts an existing file, gives a
				// new name, or cancels. A new name from the chooser gets the ".eco" extension
				// again before it is checked.
				while (file.exists()) {
					int answer = presentation
							.displayConfirmMessage(
									Translator
											.translate("File exists already.")
											+ "\n"
											+ Translator
													.translate("Are you sure to overwrite it?"),
									YES_NO_CANCEL_QUESTION);
					if (answer == JOptionPane.YES_OPTION) {
						saveZipFileName = newZipFileName;
						break;
					} else if (answer == JOptionPane.NO_OPTION) {
						newZipFileName = presentation
								.askSaveFileName(ecosystemFilter);
						if (newZipFileName != null) {
							if (!newZipFileName.toLowerCase().endsWith(
									"." + SAVE_FILE_EXTENSION)) {
								newZipFileName = newZipFileName + "."
										+ SAVE_FILE_EXTENSION;
							}
							file = new File(newZipFileName);
							continue;
						} else {
							// When the chooser is dismissed after NO, the loop ends with
							// newZipFileName null. The save then goes ahead only if a file name
							// was already stored.
							break;
						}
					} else if (answer == JOptionPane.CANCEL_OPTION) {
						// Cancel leaves the file unsaved. Any answer other than YES, NO or CANCEL
						// leaves the method without saving.
						saveZipFileName = null;
						break;
					} else {
						return;
					}
				}
				// chosen file does not exist yet, use it
				if (!file.exists()) {
					saveZipFileName = newZipFileName;
				}
			}
		}
		// has been saved before
		if (saveZipFileName != null) {
			// saving
			if (saveFile(saveZipFileName)) {
				setTitle();
				lastFile = saveZipFileName;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #saveAsEcoSystem()
	 */
	public void saveAsEcoSystem() {
		// ask new file name
		String newZipFileName = null;
		if (presentation != null) {
			newZipFileName = presentation.askSaveFileName(ecosystemFilter);
			if (newZipFileName != null) {
				// check and format file name, check file overwrite if any
				if (!newZipFileName.toLowerCase().endsWith(
						"." + SAVE_FILE_EXTENSION)) {
					newZipFileName = newZipFileName + "."
							+ SAVE_FILE_EXTENSION;
				}
				File file = new File(newZipFileName);
				while (file.exists()) {
					int answer = presentation
							.displayConfirmMessage(
									Translator
											.translate("File exists already.")
											+ "\n"
											+ Translator
													.translate("Are you sure to overwrite it?"),
									YES_NO_CANCEL_QUESTION);
					if (answer == JOptionPane.YES_OPTION) {
						saveZipFileName = newZipFileName;
						break;
					} else if (answer == JOptionPane.NO_OPTION) {
						newZipFileName = presentation
								.askSaveFileName(ecosystemFilter);
						if (newZipFileName != null) {
							if (!newZipFileName.toLowerCase().endsWith(
									"." + SAVE_FILE_EXTENSION)) {
								newZipFileName = newZipFileName + "."
										+ SAVE_FILE_EXTENSION;
							}
							file = new File(newZipFileName);
							continue;
						} else {
							break;
						}
					} else if (answer == JOptionPane.CANCEL_OPTION) {
						// Cancel clears the name so that nothing is saved. The stored save file
						// name stays as it was.
						newZipFileName = null;
						break;
					} else {
						return;
					}
				}
			}
		}

		if (newZipFileName != null) {
			// user has given valid name, now save file
			saveZipFileName = newZipFileName;
			if (saveFile(saveZipFileName)) {
				setTitle();
				lastFile = newZipFileName;
			}
		}
	}

	/**
	 * Save archived file to disk.
	 *
	 * @param zipFileName
	 *            archived file name
	 * @return true if succeed.
	 */
	private boolean saveFile(String zipFileName) {
		boolean error = false;
		// The ecosystem XML is rewritten when the model changed since the last save, or when the
		// working folder has none yet (a new model saved unchanged). Otherwise the copy already
		// there, either unzipped on load or written by an earlier save, is zipped as it is.
		File ecoSystemFile = new File(workingFolder, ECOSYSTEM_FILE_NAME);
		if (ecosystem.isModifiedSinceSaved() || !ecoSystemFile.exists()) {
			// save ecosystem to file
			int result = SaveLoadEcoSystemXML.save(ecosystem, ecoSystemFile
					.getAbsolutePath());
			error = (result != SaveLoadEcoSystemXML.OK);
		}
		// only save query result and batch when no error
		if (!error && querylauncher.isQueryModified()) {
			// save query result and batch to file
			File queryResultFile = new File(workingFolder, QUERY_RESULT_FILE_NAME);
			boolean saveQueryResult = querylauncher.saveQueryResult(queryResultFile
					.getAbsolutePath());
			File queryBatchFile = new File(workingFolder, QUERY_BATCH_FILE_NAME);
			boolean saveQueryBatch = querylauncher.saveQueryBatch(queryBatchFile
					.getAbsolutePath());
			error = (!saveQueryResult || !saveQueryBatch);
		}

		// only save meta file when no error
		if (!error) {
			// save meta data to file
			metainfo.isAutomatonUpToDate = !(ecosystem
					.isModifiedSinceGenerated());
			File metaFile = new File(workingFolder, META_INFO_FILE_NAME);
			error = (CParserMetaFile.save(metainfo, metaFile) != CParserMetaFile.OK);
		}

		// zip all the files
		if (!error) {
			error = !zipArchive(zipFileName);
		}

		// if no error, clear modification flag
		if (!error) {
			// The saved flag is cleared only after the archive has been fully written. If it were
			// cleared earlier, a failed zip would let the user quit without being asked to save.
			ecosystem.clearModifiedSinceSaved();
		}

		// if any error, display warning
		if (error) {
			displayWarningMessage(
					Translator.translate("Error while saving file!"), false);
		}
		return !error;
	}

	/**
	 * Zip current working folder to save file.
	 *
	 * @param filename
	 *            name of zipped file
	 * @return true if success
	 */
	private boolean zipArchive(String filename) {
		File zipFile = new File(filename);
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(
					zipFile));
			// The root is passed as an empty parent name, so every entry name starts with the
			// separator. A file "Ecosystem.xml" at the top is stored as "/Ecosystem.xml", and one
			// in folder "sub" as "/sub/x.xml".
			boolean res = addZipEntry(workingFolder, "", zos);
			zos.close();
			if (!res) {
				// A partly written archive is deleted so that a failed save does not leave a
				// truncated save file at the chosen path.
				zipFile.delete();
			}
			return res;
		} catch (Exception e) {
			// any error, return false
			return false;
		}
	}

	/**
	 * Recursively add zip entry to zip output stream.
	 *
	 * @param folder
	 *            operating folder
	 * @param parentName
	 *            parent folder name
	 * @param os
	 *            zip output stream
	 * @return true if success
	 */
	private boolean addZipEntry(File folder, String parentName,
			ZipOutputStream os) {
		// operate on sublayer of current folder
		File[] files = folder.listFiles();
		// add entry for each sublayer
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// directory encountered, add directory to sublayer
				if (!addZipEntry(files[i], parentName + ZIP_SEPARATOR
						+ files[i].getName(), os)) {
					return false;
				}
			} else if (files[i].isFile()) {
				// file encountered, add to zip stream
				try {
					// create file input stream and zip entry
					FileInputStream fis = new FileInputStream(files[i]);
					ZipEntry entry = new ZipEntry(parentName + ZIP_SEPARATOR
							+ files[i].getName());
					// zip file
					os.putNextEntry(entry);
					byte[] buffer = new byte[BUFFER_SIZE];
					while (fis.available() > 0) {
						int read = fis.read(buffer);
						os.write(buffer, 0, read);
					}
					fis.close();
					os.closeEntry();
				} catch (Exception e) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Un-zip an archived file to working folder.
	 *
	 * @param filename
	 *            name of archived file
	 * @return true if success
	 */
	private boolean unzipArchive(String filename) {
		File file = new File(filename);
		if (file.canRead()) {
			// The archive is closed on every way out, an error included.
			try (ZipFile zipFile = new ZipFile(file)) {
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					InputStream is = zipFile.getInputStream(entry);
					if (!extractZipEntry(entry, is)) {
						return false;
					}
				}
			} catch (Exception e) {
				// any error, return false
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Extract a zip entry to working folder on disk
	 *
	 * @param entry
	 *            zip entry from zip file
	 * @param zis
	 *            zip input stream
	 * @return successful or not
	 */
	private boolean extractZipEntry(ZipEntry entry, InputStream zis) {
		String filename = entry.getName();
		// Names ending with the zip separator are folder entries and are skipped here; the folders
		// they imply are created later from each file's parent path.
		if (!filename.endsWith(ZIP_SEPARATOR)) {
			// this is a file entry, extract to disk
			if (!ZIP_SEPARATOR.equals(FILE_SEPARATOR)) {
				// adapt zip separator to system file separator
				int index = filename.indexOf(ZIP_SEPARATOR);
				// Every "/" in the entry name is swapped for the platform separator, one at a
				// time. For example "/sub/a.xml" becomes "\sub\a.xml" on Windows before it is
				// resolved against the working folder.
				while (index != -1) {
					filename = filename.substring(0, index) + FILE_SEPARATOR
							+ filename.substring(index + 1);
					index = filename.indexOf(ZIP_SEPARATOR);
				}
			}
			File targetFile = new File(workingFolder, filename);
			// refuse entries that would land outside the working folder
			try {
				// The entry is accepted only when its canonical path lies strictly below the
				// working folder; the separator is appended so that a sibling folder such as
				// "ecosystem123x" does not pass as a child of "ecosystem123". Any entry that fails
				// this test, or whose path cannot be resolved, makes the whole unzip return false.
				if (!targetFile.getCanonicalPath().startsWith(
						workingFolder.getCanonicalPath() + File.separator)) {
					return false;
				}
			} catch (IOException e) {
				return false;
			}
			File parent = targetFile.getParentFile();
			if (!parent.exists()) {
				// parent folder missing, create it
				if (!parent.mkdirs()) {
					// fail to create folder, return false
					return false;
				}
			}

			try {
				FileOutputStream fos = new FileOutputStream(targetFile);
				byte[] buffer = new byte[BUFFER_SIZE];
				while (zis.available() > 0) {
					int read = zis.read(buffer);
					fos.write(buffer, 0, read);
				}
				fos.close();
				return true;
			} catch (Exception e) {
				// any error, return false
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if ecosystem model has been saved or not.
	 *
	 * @return whether user cancel the operation
	 */
	private boolean checkSave() {
		// check whether ecosystem model and query batch has been modified after
		// last saving
		if (ecosystem != null && querylauncher != null && presentation != null) {
			String message = null;
			if (ecosystem.isModifiedSinceSaved()
					&& querylauncher.isQueryModified()) {
				message = Translator
						.translate("Ecosystem and query history have been modified.")
						+ "\n"
						+ Translator.translate("Do you want to save it?");
			} else if (ecosystem.isModifiedSinceSaved()) {
				message = Translator.translate("Ecosystem has been modified.")
						+ "\n"
						+ Translator.translate("Do you want to save it?");
			} else if (querylauncher.isQueryModified()) {
				message = Translator
						.translate("Query history has been modified.")
						+ "\n"
						+ Translator.translate("Do you want to save it?");
			}
			if (message != null) {
				// ask whether to save ecosystem model
				int answer = presentation.displayConfirmMessage(message,
						YES_NO_CANCEL_QUESTION);
				// YES saves first and lets the caller go on only when nothing is left modified, so
				// a save that failed or was cancelled in the file chooser stops it. NO lets it go
				// on. Any other answer, such as cancel or closing the dialog, stops it.
				switch (answer) {
				case JOptionPane.YES_OPTION:
					saveEcoSystem();
					return !ecosystem.isModifiedSinceSaved() && !querylauncher.isQueryModified();
				case JOptionPane.NO_OPTION:
					return true;
				default:
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Clear all sublayer files and folders in a folder and delete it.
	 *
	 * @param folder
	 *            operating folder
	 */
	private void clearFolder(File folder) {
		// Files are deleted first and then subfolders are handled recursively, because a folder
		// can only be deleted once it is empty. Failed deletions are ignored.
		if (folder != null && folder.isDirectory()) {
			File[] files = folder.listFiles();
			// delete all sublayer entries
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					// is file, delete it
					files[i].delete();
				} else if (files[i].isDirectory()) {
					// is folder, recurse into this folder
					clearFolder(files[i]);
				}
			}
			// delete folder itself
			folder.delete();
		}
	}

	/**
	 * Create a temp folder for saving current ecosystem model
	 *
	 * @return temp working folder
	 */
	private File createTempFolder() {
		// The folder name is the base plus the current time in milliseconds. If that folder
		// exists, the time is read again until an unused name turns up. Null is returned when
		// mkdirs fails.
		File folder = new File(SYSTEM_TEMP_DIR, TEMP_FOLDER_BASE
				+ System.currentTimeMillis());
		while (folder.exists()) {
			// if folder already exists, create a another one
			folder = new File(SYSTEM_TEMP_DIR, TEMP_FOLDER_BASE
					+ System.currentTimeMillis());
		}
		// finally create folder
		if (folder.mkdirs()) {
			// create folder succefully
			return folder;
		} else {
			// something wrong, return null
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #importSpecies()
	 */
	public void importSpecies() {
		if (presentation != null) {
			String filename = presentation.askOpenFileName(xmlFilter);
			// This needs an existing ecosystem. It is always set after construction, since the
			// constructor creates one.
			if (filename != null && !ecosystem.importSpecies(filename)) {
				presentation.displayWarningMessage(Translator
						.translate("Error while importing species."), false);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #exportSpecies()
	 */
	public void exportSpecies() {
		if (presentation != null && ecosystem != null) {
			String[] names = ecosystem.getAllSpeciesName();
			// An empty or null name list gives the "no species" warning instead of opening the
			// chooser.
			if (names != null && names.length > 0) {
				int index = presentation.chooseSpecies(names);
				if (index != -1) {
					String filename = presentation.askSaveFileName(xmlFilter);
					if (filename != null) {
						if (!filename.toLowerCase().endsWith(".xml")) {
							filename = filename + ".xml";
						}
						File file = new File(filename);
						while (file.exists()) {
							int answer = presentation
									.displayConfirmMessage(
											Translator
													.translate("File exists already.")
													+ "\n"
													+ Translator
															.translate("Are you sure to overwrite it?"),
											YES_NO_CANCEL_QUESTION);
							if (answer == JOptionPane.YES_OPTION) {
								break;
							} else if (answer == JOptionPane.NO_OPTION) {
								filename = presentation
										.askSaveFileName(xmlFilter);
								// After NO, the new name is checked again in the next loop pass.
								// If the user dismisses the chooser, filename stays null and
								// nothing is exported.
								if (filename != null) {
									if (!filename.toLowerCase().endsWith(
											".xml")) {
										filename = filename
												+ ".xml";
									}
									file = new File(filename);
									continue;
								} else {
									break;
								}
							} else if (answer == JOptionPane.CANCEL_OPTION) {
								filename = null;
								break;
							} else {
								return;
							}
						}
					}
					if (filename != null
							&& !ecosystem.exportSpecies(names[index], filename)) {
						presentation.displayWarningMessage(Translator
								.translate("Error while exporting species."),
								false);
					}
				}
			} else {
				presentation.displayWarningMessage(Translator
						.translate("No species in library."), false);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #exportQueryXML()
	 */
	public void exportQueryXML() {
		if (presentation != null) {
			String filename = presentation.askSaveFileName(xmlFilter);
			if (filename != null) {
				if (!filename.toLowerCase().endsWith(".xml")) {
					filename = filename + ".xml";
				}
				File file = new File(filename);
				while (file.exists()) {
					int answer = presentation
							.displayConfirmMessage(
									Translator
											.translate("File exists already.")
											+ "\n"
											+ Translator
													.translate("Are you sure to overwrite it?"),
									YES_NO_CANCEL_QUESTION);
					if (answer == JOptionPane.YES_OPTION) {
						break;
					} else if (answer == JOptionPane.NO_OPTION) {
						filename = presentation.askSaveFileName(xmlFilter);
						if (filename != null) {
							if (!filename.toLowerCase().endsWith(
									".xml")) {
								filename = filename + ".xml";
							}
							file = new File(filename);
							continue;
						} else {
							break;
						}
					} else if (answer == JOptionPane.CANCEL_OPTION) {
						filename = null;
						break;
					} else {
						return;
					}
				}
			}
			if (filename != null && !querylauncher.exportQueryResultXML(filename)) {
				presentation.displayWarningMessage(Translator
						.translate("Error while exporting queries."), false);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #exportQueryText()
	 */
	public void exportQueryText() {
		if (presentation != null) {
			// No filter is passed and no extension is added, so the text export is written under
			// exactly the name the user gave.
			String filename = presentation.askSaveFileName(null);
			if (filename != null) {
				File file = new File(filename);
				while (file.exists()) {
					int answer = presentation
							.displayConfirmMessage(
									Translator
											.translate("File exists already.")
											+ "\n"
											+ Translator
													.translate("Are you sure to overwrite it?"),
									YES_NO_CANCEL_QUESTION);
					if (answer == JOptionPane.YES_OPTION) {
						break;
					} else if (answer == JOptionPane.NO_OPTION) {
						filename = presentation.askSaveFileName(null);
						if (filename != null) {
							file = new File(filename);
							continue;
						} else {
							break;
						}
					} else if (answer == JOptionPane.CANCEL_OPTION) {
						filename = null;
						break;
					} else {
						return;
					}
				}
			}
			if (filename != null && !querylauncher.exportQueryResultText(filename)) {
				presentation.displayWarningMessage(Translator
						.translate("Error while exporting queries."), false);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #setTitle()
	 */
	public void setTitle() {
		// The title starts with "*" when the model or the query history has unsaved changes. For
		// example "*Untitled - EcoMata 1.2".
		title = (ecosystem.isModifiedSinceSaved() || querylauncher
				.isQueryModified()) ? "*" : "";
		title += (saveZipFileName == null) ? Translator
				.translate("Untitled") : saveZipFileName;
		title += " - " + APPLICATION_NAME + " "
		+ VERSION;
		if (presentation != null) {
			presentation.setTitle(title);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #setUPPAALPath(java.lang.String)
	 */
	public void setUPPAALPath(String path) {
		if (path != null) {
			File uppaal = new File(path);
			// check if input file is executable
			if (uppaal.canExecute()) {
				this.uppaalPath = path;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #getUPPAALPath()
	 */
	public String getUPPAALPath() {
		return uppaalPath;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #openAutomatonInUPPAAL()
	 */
	public void openAutomatonInUPPAAL() {
		if (presentation != null) {
			File uppaalFile = null;
			if (uppaalPath != null) {
				uppaalFile = new File(uppaalPath);
			}
			if (uppaalPath == null || !uppaalFile.canExecute()) {
				presentation
						.displayWarningMessage(
								Translator
										.translate("UPPAAL Path has not been currectly set."),
								false);
				presentation.displayParameterDialog();
				// The path is read again after the parameter dialog, because the user may have set
				// it there.
				if (uppaalPath != null) {
					uppaalFile = new File(uppaalPath);
				} else {
					uppaalFile = null;
				}
			}
			
			if (uppaalFile != null && uppaalFile.canExecute()) {
				// path to UPPAAL set, check if there is a automaton
				File automaton = new File(workingFolder, AUTOMATON_FILE_NAME);
				if (!automaton.canRead()) {
					// automaton file does not exists, ask to generate
					int answer = presentation
							.displayConfirmMessage(
									Translator
											.translate("Auotmaton file has not been generated yet.")
											+ "\n"
											+ Translator
													.translate("Do you want to generate it?"),
									YES_NO_QUESTION);
					if (answer != JOptionPane.YES_OPTION) {
						return;
					}
					generateAutomaton();
				}

				// copy automaton file xml file to temp folder and call UPPAAL
				File automatonCopy = new File(SYSTEM_TEMP_DIR, AUTOMATON_FILE_NAME);
				if (copy(automaton, automatonCopy)) {
					// copy successful
					String[] command = { uppaalPath,
							automatonCopy.getAbsolutePath() };
					try {
						ProcessBuilder process = new ProcessBuilder(command);
						// UPPAAL is started without waiting for it. A failure to start it is not
						// reported.
						process.start();
					} catch (IOException e) {
						// do nothing, continue
					}
					automatonCopy.deleteOnExit();
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #setVerifytaPath(java.lang.String)
	 */
	public void setVerifytaPath(String path) {
		if (path != null) {
			File verifyta = new File(path);
			// check if input file is executable
			if (verifyta.canExecute()) {
				// The launcher is updated at the same time so that queries use the new verifyta
				// path.
				verifytaPath = path;
				if (querylauncher != null) {
					querylauncher.setVerifytaPath(verifytaPath);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #getVerifytaPath()
	 */
	public String getVerifytaPath() {
		return verifytaPath;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #displayName()
	 */
	public boolean displayName() {
		return displayName;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #displayDC()
	 */
	public boolean displayDC() {
		return displayDC;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #setDisplayName(boolean)
	 */
	public void setDisplayName(boolean displayName) {
		this.displayName = displayName;
		if (ecosystem != null) {
			ecosystem.refreshTags();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #setDisplayDC(boolean)
	 */
	public void setDisplayDC(boolean displayDC) {
		this.displayDC = displayDC;
		if (ecosystem != null) {
			ecosystem.refreshTags();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #setEcosystemBackground(java.awt.Color)
	 */
	public void setEcosystemBackground(Color background) {
		if (background != null) {
			ecosystemBackground = background;
			if (ecosystem != null) {
				ecosystem.setEcosystemBackground(background);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #getEcosystemBackground()
	 */
	public Color getEcosystemBackground() {
		return ecosystemBackground;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #setSpeciesBackground(java.awt.Color)
	 */
	public void setSpeciesBackground(Color background) {
		if (background != null) {
			speciesBackground = background;
			if (ecosystem != null) {
				ecosystem.setSpeciesBackground(background);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #getSpeciesBackground()
	 */
	public Color getSpeciesBackground() {
		return speciesBackground;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #setPressureBackground(java.awt.Color)
	 */
	public void setPressureBackground(Color background) {
		if (background != null) {
			pressureBackground = background;
			if (ecosystem != null) {
				ecosystem.setPressureBackground(background);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #getPressureBackground()
	 */
	public Color getPressureBackground() {
		return pressureBackground;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #setDisturbanceBackground(java.awt.Color)
	 */
	public void setDisturbanceBackground(Color background) {
		if (background != null) {
			disturbanceBackground = background;
			if (ecosystem != null) {
				ecosystem.setDisturbanceBackground(background);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #getDisturbanceBackground()
	 */
	public Color getDisturbanceBackground() {
		return disturbanceBackground;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #resetAllWarnings()
	 */
	public void resetAllWarnings() {
		// All warnings that the user switched off are shown again from the next time they apply.
		this.displayDCWarning = true;
		this.displayStableWarning = true;
		this.displayExportWarning = true;
		this.displayCustomWarning = true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #isCustomWarningEnabled()
	 */
	public boolean isCustomWarningEnabled() {
		return displayCustomWarning;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #disableCustomWarning()
	 */
	public void disableCustomWarning() {
		this.displayCustomWarning = false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #getLastFile()
	 */
	public String getLastFile() {
		return lastFile;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #getSupportedLanguage()
	 */
	public String[] getSupportedLanguage() {
		return Translator.getSupportedLanguage();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #getLanguage()
	 */
	public String getLanguage() {
		return language;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #setLanguage(java.lang.String)
	 */
	public void setLanguage(String languageString) {
		// Null is ignored. The value is stored to be saved on exit, but the translator is not
		// switched here.
		if (languageString != null) {
			language = languageString;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #getMaxNBProcess()
	 */
	public int getMaxNBProcess() {
		return querylauncher.getMaxNBProcess();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #getNBProcess()
	 */
	public int getNBProcess() {
		return nbProcess;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #setNBProcess(int)
	 */
	public void setNBProcess(int nbProcess) {
		// Values outside 1 to the launcher maximum are ignored, and the current count is kept.
		if (nbProcess > 0 && nbProcess <= getMaxNBProcess()) {
			this.nbProcess = nbProcess;
			querylauncher.setNBProcess(nbProcess);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see fr.quabemex.trophicnetwork.ctrl.application.CApplication
	 * #exportImage()
	 */
	public void exportImage() {
		if (presentation != null && ecosystem != null) {
			String imageFileName = presentation.askSaveFileName(pngFilter);
			if (imageFileName != null) {
				if (!imageFileName
						.toLowerCase()
						.endsWith(
								"."
										+ EXPORT_IMAGE_FORMAT)) {
					imageFileName = imageFileName
							+ "."
							+ EXPORT_IMAGE_FORMAT;
				}
				File file = new File(imageFileName);
				while (file.exists()) {
					int answer = presentation
							.displayConfirmMessage(
									Translator
											.translate("File exists already.")
											+ "\n"
											+ Translator
													.translate("Are you sure to overwrite it?"),
									YES_NO_CANCEL_QUESTION);
					if (answer == JOptionPane.YES_OPTION) {
						break;
					} else if (answer == JOptionPane.NO_OPTION) {
						imageFileName = presentation
								.askSaveFileName(pngFilter);
						if (imageFileName != null) {
							if (!imageFileName
									.toLowerCase()
									.endsWith(
											"."
													+ EXPORT_IMAGE_FORMAT)) {
								imageFileName = imageFileName
										+ "."
										+ EXPORT_IMAGE_FORMAT;
							}
							file = new File(imageFileName);
							continue;
						} else {
							break;
						}
					} else if (answer == JOptionPane.CANCEL_OPTION) {
						imageFileName = null;
						break;
					} else {
						return;
					}
				}
			}
			if (imageFileName != null
					&& !ecosystem.exportImage(imageFileName,
							EXPORT_IMAGE_FORMAT)) {
				presentation.displayWarningMessage(Translator
						.translate("Error while exporting image file."), false);
			}
		}
	}

   /**
    * A method to copy src file to dst file.
    * @param src source file
    * @param dst destination file
    * @return true if success
    */
	private boolean copy(File src, File dst) {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			// create source file
			FileInputStream fis = new FileInputStream(src);
			FileOutputStream fos = new FileOutputStream(dst);
			int length = fis.available();
			int read, written = 0;
			// The copy length is taken from available() when the source is opened, and reading
			// continues until that many bytes have been written.
			while (written < length) {
				read = fis.read(buffer);
				fos.write(buffer, 0, read);
				written += read;
			}
			
			fis.close();
			fos.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
