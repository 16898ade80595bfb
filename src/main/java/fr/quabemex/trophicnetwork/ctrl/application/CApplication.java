/*
 * Declares the controller contract that the user interface drives: creating, loading and saving an
 * ecosystem, importing and exporting species and queries, generating an automaton and opening it
 * in an external tool. It also covers display options, background colors, warning toggles,
 * language and process count. Alongside the methods it holds shared constants: dialog answer and
 * question codes, application name and version, folder and separator values read from system
 * properties, and icon locations. The tool paths, display flags, four background colors, last
 * file, language and process count match fields of Config, which CParserConfigFile persists.
 */
package fr.quabemex.trophicnetwork.ctrl.application;

import java.awt.Color;
import java.io.File;
import java.net.URL;

/**
 *
 * This interface contains methods related to application management (saving,
 * importing, exporting files, ...).
 *
 *
 */
public interface CApplication {
    /**
     * The real answers take 0 to 2 and INVALID_ANSWER is -1, outside that range. The question
     * kinds at 11 and 12 do not overlap any answer code, so one int can carry either kind of value
     * without ambiguity.
     */
    int YES_ANSWER = 0;
    int NO_ANSWER = 1;
    int CANCEL_ANSWER = 2;
    int INVALID_ANSWER = -1;
    int YES_NO_QUESTION = 11;
    int YES_NO_CANCEL_QUESTION = 12;

    String APPLICATION_NAME = "EcoMata";
    String VERSION = "1.2";
    /**
     * Read once, when the interface is initialized. System.getProperty yields null when
     * ecosystem.home was not set at launch, so code using this constant has to cope with null.
     */
    String HOME_FOLDER_NAME = System.getProperty("ecosystem.home");
    /**
     * Taken from the standard file.separator property, for example "/" on Unix-like systems, and
     * fixed for the whole run.
     */
    String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * Every icon URL below is resolved through the system class loader when the interface is
     * initialized. getSystemResource returns null for a path absent from the classpath, so any of
     * these constants may be null and must be checked before building an image from it.
     */
    URL APPLICATION_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/app_icon_16.jpg");
    URL DEFAULT_NEW_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/new_16.png");
    URL DEFAULT_OPEN_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/open_16.png");
    URL DEFAULT_SAVE_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/save_16.png");
    URL DEFAULT_EXIT_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/exit_16.png");
    URL DEFAULT_UPPAAL_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/uppaal_16.png");
    URL DEFAULT_EXPORT_IMAGE_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/export_image_16.png");
    URL DEFAULT_HAND_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/hand_48.jpg");
    URL DEFAULT_FISH_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/fish_48.jpg");
    URL DEFAULT_FISHING_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/fishing_48.jpg");
    URL DEFAULT_ARROW_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/arrow_48.jpg");
    URL DEFAULT_DISTURBANCE_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/hurricane_48.jpg");
    URL DEFAULT_STOCK_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/stock_48.jpg");
    URL DEFAULT_MOVE_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/hand_32.jpg");
    URL DEFAULT_LOCATION_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/location_32.jpg");
    URL DEFAULT_EDGE_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/edge_32.jpg");
    URL DEFAULT_ZOOM_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/zoom_48.png");
    URL DEFAULT_ZOOM_IN_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/zoom_in_48.png");
    URL DEFAULT_ZOOM_OUT_ICON = ClassLoader
            .getSystemResource("fr/quabemex/trophicnetwork/images/zoom_out_48.png");

    /**
     * The ecosystem file operations are void, so an implementation reports success or failure to
     * the user itself rather than to the caller.
     */
    public void newEcoSystem();
    public void loadEcoSystem();
    public void saveEcoSystem();
    public void saveAsEcoSystem();
    public void exit();
    public void importSpecies();
    public void exportSpecies();
    public void exportQueryXML();
    public void exportQueryText();
    public boolean generateAutomaton();
    public void displayGenerationReport();
    public void aboutToQuery();
    public void setTitle();
    File getSpeciesLibraryFolder();
    public void setDisplayName(boolean displayName);
    public void setDisplayDC(boolean displayDC);
    boolean displayName();
    boolean displayDC();
    public void setEcosystemBackground(Color color);
    Color getEcosystemBackground();
    public void setSpeciesBackground(Color color);
    Color getSpeciesBackground();
    public void setPressureBackground(Color color);
    Color getPressureBackground();
    public void setDisturbanceBackground(Color color);
    Color getDisturbanceBackground();
    public void setUPPAALPath(String path);
    public String getUPPAALPath();
    public void openAutomatonInUPPAAL();
    public void setVerifytaPath(String path);
    public String getVerifytaPath();
    /**
     * The showDisable flag and the boolean result depend on the implementation; callers should
     * read the result as the user's reply.
     */
    public boolean displayWarningMessage(String message, boolean showDisable);
    /**
     * Pairs with the lastfile entry of the configuration, which holds an empty or missing value
     * until a file has been used.
     */
    public String getLastFile();
    public void exportImage();
    public void resetAllWarnings();
    public boolean isCustomWarningEnabled();
    public void disableCustomWarning();
    public String[] getSupportedLanguage();
    public String getLanguage();
    public void setLanguage(String language);
    public int getMaxNBProcess();
    public int getNBProcess();
    public void setNBProcess(int nbProcess);
}
