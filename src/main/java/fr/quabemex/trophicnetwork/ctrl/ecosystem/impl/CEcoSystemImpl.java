/*
 * Controls an editable trophic-network ecosystem. It extends the core ecosystem model and keeps an
 * optional presentation, a species library and the parent application in step with model changes.
 * Mouse and keyboard events from the presentation are read according to the current mouse mode and
 * become create, move, link or delete operations. These go through the overridden add and remove
 * methods, so the model changes first and the presentation follows only on success. Two flags
 * record whether the network changed since it was last saved or last generated: creations,
 * deletions and plain property edits set both, while icon changes and moves set only the saved
 * flag. Icons are read from image files, scaled to a square and stored as PNG bytes held in a
 * string.
 */
package fr.quabemex.trophicnetwork.ctrl.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.EcoSystemImpl;
import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CCommon;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystemFactory;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CExternalForce;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CPreyPredator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpecies;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesBase;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesLibrary;
import fr.quabemex.trophicnetwork.ctrl.util.DataType;
import fr.quabemex.trophicnetwork.ctrl.util.Property;
import fr.quabemex.trophicnetwork.ctrl.util.Range;
import fr.quabemex.trophicnetwork.ctrl.util.impl.PropertyImpl;
import fr.quabemex.trophicnetwork.ctrl.util.impl.RangeImpl;
import fr.quabemex.trophicnetwork.ctrl.util.impl.RangedDataImpl;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystem;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystemFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The model collections elements, species, efs and preypred come from the superclass and are cast
 * here to their control types. addSpecies and addExternalForce cast unconditionally, so they throw
 * ClassCastException for any element that is not a control object.
 */
public class CEcoSystemImpl extends EcoSystemImpl implements CEcoSystem {

    // Associated CEcoSystemFactory
    private final CEcoSystemFactory factory;

    // Associated presentation
    private final PEcoSystem presentation;

    // Parent application
    private final CApplication application;

    // Species library associated to this ecosystem
    private final CSpeciesLibrary lib;

    // File format used when an icon is saved
    private static final String SAVED_ICON_FORMAT = "png";

    // Property names
    private static final String PROPERTY_TYPE_VALUE = Translator.translate("Ecosystem Properties");
    /**
     * Each property has an untranslated key, which setProperty matches, and a translated display
     * name. Matching on the key keeps edits working in any interface language. The translated
     * strings are computed once, when the class is loaded.
     */
    private static final String PROPERTY_NAME = "Name";
    private static final String PROPERTY_NAME_DISPLAY = Translator.translate("Name");
    private static final String PROPERTY_COMMENT = "Comment";
    private static final String PROPERTY_COMMENT_DISPLAY = Translator.translate("Comment");
    private static final String PROPERTY_TIMELIMIT = "Time limit";
    private static final String PROPERTY_TIMELIMIT_DISPLAY = Translator.translate("Time limit");
    /**
     * The key and the shown text differ here: the key is "Synthesis Step", while the panel shows
     * the translated "Synt. Step".
     */
    private static final String PROPERTY_SYNT_INTERVAL = "Synthesis Step";
    private static final String PROPERTY_SYNT_INTERVAL_DISPLAY = Translator.translate("Synt. Step");
    private static final String PROPERTY_REGROUP = "Regroup";
    private static final String PROPERTY_REGROUP_DISPLAY = Translator.translate("Regroup");

    // Ranged-data for the properties of the ecosystem
    private static final Range<Integer> timelimit = new RangeImpl<Integer>(1, 240);
    /**
     * Bounds for the ranged integer properties: time limit 1 to 240, synthesis step 1 to 12, and
     * regroup from 6 up to Integer.MAX_VALUE. Both property lists share these objects, so a change
     * here alters the range both panels offer.
     */
    private static final Range<Integer> timeunit = new RangeImpl<Integer>(1, 12);
    private static final Range<Integer> regroup = new RangeImpl<Integer>(6, Integer.MAX_VALUE);

    // Modifications on the ecosystem
    private boolean modifiedSinceGenerated = false;
    /**
     * Both flags start false. The saved flag refreshes the application title only when it actually
     * flips, while the generated flag changes without any notification.
     */
    private boolean modifiedSinceSaved = false;

    // Counters used to automatically generate element IDs
    private int speciesCounter = 0;
    /**
     * Counters behind the "sp" and "ef" ID prefixes. They only grow and are never reset in this
     * class. The external-force counter is shared by pressures, disturbances and stocks, so those
     * three kinds draw from one sequence.
     */
    private int externalforceCounter = 0;

    // Error codes
    private static final int IMAGE_OK = 0;
    /**
     * Each failure in changeIcon stores one of these codes, and the last one set wins. The switch
     * there turns the code into a translated warning.
     */
    private static final int IMAGE_NOT_EXIST = -1;
    private static final int IMAGE_FORMAT_ERROR = -2;
    private static final int IMAGE_READ_ERROR = -4;

    private static final int IMAGE_COPY_ERROR = -8;

    // Current mouse mode
    private MouseMode mouseMode;
    // Is a new preypred being proposed in ADD_PP mode?
    private boolean newPPBeingProposed = false;
    // First CSpecies of the new preypred
    private CSpecies newPPFrom;

    // Mouse dragging
    private boolean dragged = false;

    // Default backgrounds
    private Color ecosystemBackground;
    /**
     * These default backgrounds start null. Each new element of the matching kind gets the current
     * value when it is created, and the setters below also repaint existing elements of that kind.
     */
    private Color speciesBackground;
    private Color pressureBackground;
    private Color disturbanceBackground;
    private Color stockBackground;

    /**
     * Constructs a new CEcoSystemImpl
     * 
     * @param application parent CApplication
     * @param ecosystemFactory the CEcoSystemFactory object building the ControlElements for this
     *        ecosystem
     * @param pFactory the PEcoSystemFactory object; if not null, it builds the PresentationElements
     *        for this ecosystem
     */

    public CEcoSystemImpl(CApplication application, CEcoSystemFactory ecosystemFactory,
            PEcoSystemFactory pFactory) {
        // The presentation factory receives this object, so the presentation is built only after
        // factory, application and mouse mode are set. A null pFactory gives a controller without
        // a presentation, where the calls guarded by null checks are skipped. The species library
        // is built either way.
        super();

        this.factory = ecosystemFactory;
        this.application = application;
        this.mouseMode = MouseMode.MOVE_MODE;
        // Initializes the presentation if a factory is provided
        if (pFactory != null) {
            presentation = pFactory.newPEcoSystem(this);
        } else {
            presentation = null;
        }
        // Initializes the species library panel
        lib = new CSpeciesLibraryImpl(application.getSpeciesLibraryFolder(), ecosystemFactory,
                pFactory);
        // Updates GUI
        if (presentation != null) {
            // The library must exist before this point because its presentation is handed to the
            // ecosystem's presentation. The property panel starts empty, and the mode indicator
            // shows MOVE_MODE.
            presentation.setMouseMode(mouseMode);
            presentation.displayProperties(null);
            presentation.setSpeciesLibraryPanel(lib.getPresentation());
        }
    }

    /**
     * Builds the rows for the full property panel: a header row, then name, comment, time limit,
     * synthesis step and regroup. Each row is a one-element array. Values are read from the model
     * when the method is called, so the list must be rebuilt to show later changes.
     */
    @Override
    public List<Property[]> getPropertiesForPropertyPanel() {
        List<Property[]> properties = new ArrayList<Property[]>();

        // Property "empty" (ie. header)
        Property[] arrayType = new Property[1];
        // The header row has an empty key and no range. It uses CONST_STRING with the translated
        // section title as its value, so it carries no editable value that setProperty would
        // match.
        arrayType[0] =
                new PropertyImpl("", "", new RangedDataImpl<String>(DataType.CONST_STRING, null,
                        PROPERTY_TYPE_VALUE));
        properties.add(arrayType);

        // Property "name"
        Property[] arrayName = new Property[1];
        arrayName[0] =
                new PropertyImpl(PROPERTY_NAME, PROPERTY_NAME_DISPLAY,
                        new RangedDataImpl<String>(DataType.STRING, null, getName()));
        properties.add(arrayName);

        // Property "comment"
        Property[] arrayComment = new Property[1];
        arrayComment[0] =
                new PropertyImpl(PROPERTY_COMMENT, PROPERTY_COMMENT_DISPLAY,
                        new RangedDataImpl<String>(DataType.STRING, null, getComment()));
        properties.add(arrayComment);

        // Property "time limit"
        Property[] arrayTimeLimit = new Property[1];
        arrayTimeLimit[0] =
                new PropertyImpl(PROPERTY_TIMELIMIT, PROPERTY_TIMELIMIT_DISPLAY,
                        new RangedDataImpl<Integer>(DataType.RANGED_INTEGER, timelimit,
                                getTimeLimit()));
        properties.add(arrayTimeLimit);

        // Property "time unit"
        Property[] arrayTimeUnit = new Property[1];
        arrayTimeUnit[0] =
                new PropertyImpl(PROPERTY_SYNT_INTERVAL, PROPERTY_SYNT_INTERVAL_DISPLAY,
                        new RangedDataImpl<Integer>(DataType.RANGED_INTEGER, timeunit,
                                getSyntStep()));
        properties.add(arrayTimeUnit);

        // Property "regroup time"
        Property[] arrayRegroup = new Property[1];
        arrayRegroup[0] =
                new PropertyImpl(PROPERTY_REGROUP, PROPERTY_REGROUP_DISPLAY,
                        new RangedDataImpl<Integer>(DataType.RANGED_INTEGER, regroup, getRegroup()));
        properties.add(arrayRegroup);

        return properties;
    }

    /**
     * Same rows as the property panel minus the header, in the same order. Row indexes therefore
     * differ by one between the two lists: name is row 1 there and row 0 here.
     */
    @Override
    public List<Property[]> getPropertiesForSyntheticPanel() {
        List<Property[]> properties = new ArrayList<Property[]>();

        // Property "name"
        Property[] arrayName = new Property[1];
        arrayName[0] =
                new PropertyImpl(PROPERTY_NAME, PROPERTY_NAME_DISPLAY,
                        new RangedDataImpl<String>(DataType.STRING, null, getName()));
        properties.add(arrayName);

        // Property "comment"
        Property[] arrayComment = new Property[1];
        arrayComment[0] =
                new PropertyImpl(PROPERTY_COMMENT, PROPERTY_COMMENT_DISPLAY,
                        new RangedDataImpl<String>(DataType.STRING, null, getComment()));
        properties.add(arrayComment);

        // Property "time limit"
        Property[] arrayTimeLimit = new Property[1];
        arrayTimeLimit[0] =
                new PropertyImpl(PROPERTY_TIMELIMIT, PROPERTY_TIMELIMIT_DISPLAY,
                        new RangedDataImpl<Integer>(DataType.RANGED_INTEGER, timelimit,
                                getTimeLimit()));
        properties.add(arrayTimeLimit);

        // Property "time unit"
        Property[] arrayTimeUnit = new Property[1];
        arrayTimeUnit[0] =
                new PropertyImpl(PROPERTY_SYNT_INTERVAL, PROPERTY_SYNT_INTERVAL_DISPLAY,
                        new RangedDataImpl<Integer>(DataType.RANGED_INTEGER, timeunit,
                                getSyntStep()));
        properties.add(arrayTimeUnit);

        // Property "regroup time"
        Property[] arrayRegroup = new Property[1];
        arrayRegroup[0] =
                new PropertyImpl(PROPERTY_REGROUP, PROPERTY_REGROUP_DISPLAY,
                        new RangedDataImpl<Integer>(DataType.RANGED_INTEGER, regroup, getRegroup()));
        properties.add(arrayRegroup);

        return properties;
    }

    /**
     * Applies a panel edit by matching the untranslated key, and ignores unknown keys. A value of
     * the wrong type makes the cast throw ClassCastException before the setter runs; the exception
     * is caught, so the property keeps its old value. Every path, including a successful match,
     * returns false.
     */
    @Override
    public boolean setProperty(String name, Object value) {
        try {
            if (PROPERTY_NAME.equals(name)) {
                setName((String) value);
            } else if (PROPERTY_COMMENT.equals(name)) {
                setComment((String) value);
            } else if (PROPERTY_TIMELIMIT.equals(name)) {
                setTimeLimit((Integer) value);
            } else if (PROPERTY_SYNT_INTERVAL.equals(name)) {
                setSyntStep((Integer) value);
            } else if (PROPERTY_REGROUP.equals(name)) {
                setRegroup((Integer) value);
            }
        } catch (ClassCastException e) {
        }
        return false;
    }

    @Override
    public PEcoSystem getPresentation() {
        return presentation;
    }

    @Override
    public CApplication getApplication() {
        return application;
    }

    @Override
    public boolean isModifiedSinceGenerated() {
        return modifiedSinceGenerated;
    }

    @Override
    public boolean isModifiedSinceSaved() {
        return modifiedSinceSaved;
    }

    @Override
    public void setModifiedSinceGenerated() {
        modifiedSinceGenerated = true;
    }

    @Override
    public void clearModifiedSinceGenerated() {
        modifiedSinceGenerated = false;
    }

    /**
     * Because of the guard, the title is refreshed once per transition. For example, ten edits in
     * a row call setTitle only on the first, until clearModifiedSinceSaved resets the flag.
     */
    @Override
    public void setModifiedSinceSaved() {
        if (!modifiedSinceSaved) {
            modifiedSinceSaved = true;
            if (application != null) {
                application.setTitle();
            }
        }
    }

    @Override
    public void clearModifiedSinceSaved() {
        if (modifiedSinceSaved) {
            modifiedSinceSaved = false;
            if (application != null) {
                application.setTitle();
            }
        }
    }

    // Generates unique ID for a species
    private String getNewSpeciesID() {
        // The increment happens after the value is read. With the counter at 4, this returns "sp4"
        // and leaves the counter at 5, so successive calls within one ecosystem give distinct IDs.
        return (new StringBuilder("sp").append(speciesCounter++)).toString();
    }

    // Generates unique ID for an externalforce
    private String getNewEFID() {
        return (new StringBuilder("ef").append(externalforceCounter++)).toString();
    }

    /**
     * Routes a property edit for any element; a null element is ignored. An "icon" edit first
     * loads the named file and replaces the stored icon data, marking only the saved flag. Any
     * other name also marks the generated flag. In both cases the element's own setProperty still
     * receives the original name and value, and its result decides whether the panel is redrawn.
     */
    @Override
    public void setElementProperty(CCommon element, String name, Object value) {
        if (element != null) {
            if ("icon".equals(name)) {
                changeIcon((CSpeciesBase) element, (String) value);
            } else {
                setModifiedSinceGenerated();
            }
            // The property panel is redrawn only when the element reports the change as accepted.
            if (element.setProperty(name, value) && presentation != null) {
                presentation.displayProperties(element);
            }
            setModifiedSinceSaved();
        }
    }

    /**
     * Loads an icon file, scales it and stores it PNG-encoded on the element. An empty name resets
     * the element to its default icon without touching the file system. A null name, a missing
     * file, an unreadable file, a format ImageIO cannot decode or a failed re-encoding each end in
     * the error block below.
     */
    private void changeIcon(CSpeciesBase s, String iconFileName) {
        boolean error = false;
        int errorCode = IMAGE_OK;
        if (iconFileName == null) {
            error = true;
            errorCode = IMAGE_NOT_EXIST;
        }
        // A null name was already flagged above and falls through both branches to the error
        // block.
        if ("".equals(iconFileName)) {
            setIcon(s, iconFileName);
        } else if (iconFileName != null) {
            File sourceFile = new File(iconFileName);
            if ((sourceFile == null) || (!sourceFile.exists())) {
                error = true;
                errorCode = IMAGE_NOT_EXIST;
            }
            if (!error) {
                BufferedImage image = null;
                try {
                    // ImageIO.read returns null rather than throwing when no installed reader
                    // recognises the file, which is why a null image is checked separately as a
                    // format error.
                    image = ImageIO.read(sourceFile);
                } catch (IOException e) {
                    error = true;
                    errorCode = IMAGE_READ_ERROR;
                }
                // A file that could not be read keeps its read error.
                if (image == null && !error) {
                    error = true;
                    errorCode = IMAGE_FORMAT_ERROR;
                }
                if (!error) {
                    // Scaling happens before encoding, so a stored icon is always ICON_SIZE
                    // square, whatever the size of the source image.
                    BufferedImage scaledImage = redimension(image);
                    if (scaledImage != null) {
                        // Re-encoding to PNG makes the stored icon independent of the source
                        // file's format. ImageIO.write returns false instead of throwing when it
                        // has no writer for the format, so both outcomes are treated as a copy
                        // error.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try {
                            if (!ImageIO.write(scaledImage, SAVED_ICON_FORMAT, baos)) {
                                error = true;
                                errorCode = IMAGE_COPY_ERROR;
                            }
                        } catch (IOException e) {
                            error = true;
                            errorCode = IMAGE_COPY_ERROR;
                        }
                        if (!error) {
                            try {
                                // ISO-8859-1 maps each byte 0 to 255 to one char of the same
                                // value. The PNG bytes therefore pass into a String unchanged and
                                // can be recovered with the same charset. It is a standard
                                // charset, so the empty catch is not expected to run.
                                setIcon(s, baos.toString("ISO-8859-1"));
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    } else {
                        error = true;
                        errorCode = IMAGE_COPY_ERROR;
                    }
                }
            }
        }
        if (error) {
            // Clearing the icon here means a failed change leaves the element showing its default
            // icon, not the icon it had before.
            setIcon(s, "");
            String errorMessage = Translator.translate("Could not change icon due to unknown error");
            // The switch only replaces the generic message, and each code set above has its own
            // case.
            switch (errorCode) {
                case IMAGE_COPY_ERROR:
                    errorMessage = Translator.translate("Could not copy image file");
                    break;
                case IMAGE_READ_ERROR:
                    errorMessage = Translator.translate("Error while loading image");
                    break;
                case IMAGE_FORMAT_ERROR:
                    errorMessage = Translator.translate("Image format is not supported");
                    break;
                case IMAGE_NOT_EXIST:
                    errorMessage = Translator.translate("Image file does not exist");
                    break;
            }
            application.displayWarningMessage(errorMessage, false);
        }
    }

    /**
     * Stores the icon data and updates the displayed image. An empty string means no custom icon,
     * and the default image is chosen by type, checked in the order species, pressure,
     * disturbance, stock. An element of none of these kinds keeps its displayed image. Null
     * arguments do nothing and leave the saved flag alone; any other call marks it.
     */
    private void setIcon(CSpeciesBase s, String icon) {
        if ((s != null) && (icon != null)) {
            s.setIcon(icon);
            if ("".equals(icon)) {
                if (s instanceof CSpecies) {
                    s.changeIcon(CApplication.DEFAULT_FISH_ICON);
                } else if (s instanceof CPressure) {
                    s.changeIcon(CApplication.DEFAULT_FISHING_ICON);
                } else if (s instanceof CDisturbance) {
                    s.changeIcon(CApplication.DEFAULT_DISTURBANCE_ICON);
                } else if (s instanceof CStock) {
                    s.changeIcon(CApplication.DEFAULT_STOCK_ICON);
                }
            } else {
                s.changeIcon(icon);
            }
            setModifiedSinceSaved();
        }
    }

    /**
     * Draws the whole source image into an ICON_SIZE square with bicubic interpolation, so the
     * aspect ratio is not kept: a 200 by 100 image is stretched to fill the square. TYPE_INT_RGB
     * has no alpha channel. A null input gives null, which changeIcon reports as a copy error.
     */
    private BufferedImage redimension(BufferedImage image) {
        BufferedImage scaledImage = null;
        if (image != null) {
            scaledImage = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = (Graphics2D) scaledImage.getGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            graphics.drawImage(image, 0, 0, ICON_SIZE, ICON_SIZE, null);
        }
        return scaledImage;
    }

    @Override
    public MouseMode getMouseMode() {
        return mouseMode;
    }

    @Override
    public void setMouseMode(MouseMode mode) {
        // Switching mode also clears the property panel, so no element stays shown as selected
        // from the previous mode.
        mouseMode = mode;
        if (presentation != null) {
            presentation.displayProperties(null);
        }
    }

    /**
     * In MOVE_MODE a drag only records that movement happened, which mouseReleaseEvent needs
     * before it commits a position. In ADD_PP the end of the proposed link follows the pointer in
     * unzoomed coordinates: at zoom 1.5, a pointer at x=300 becomes 200.
     */
    @Override
    public void mouseDragEvent(CCommon element, int x, int y) {
        switch (mouseMode) {
            case MOVE_MODE:
                dragged = true;
                break;
            case ADD_PP:
                if (newPPBeingProposed) {
                    if (presentation != null) {
                        double scale = presentation.getZoom();
                        presentation.movePPProposition((int) (((double) x) / scale),
                                (int) (((double) y) / scale));
                    }
                }
                break;

            default:
                // Other mouse modes: nothing to do
        }
    }

    /**
     * Screen coordinates are divided by the zoom so new elements are placed in model coordinates.
     * The int cast truncates, so x=301 at zoom 2.0 gives 150. The add modes react only to a press
     * on the ecosystem background itself, not to a press on an existing element.
     */
    @Override
    public void mousePressEvent(CCommon element, int x, int y) {
        switch (mouseMode) {
            // When a presentation exists, a press resets dragged. A click with no drag between
            // press and release therefore commits no position and does not mark the ecosystem
            // modified.
            case MOVE_MODE:
                if (presentation != null) {
                    presentation.displayProperties(element);
                    dragged = false;
                }
                break;
            case ADD_SPECIES:
                if (element == this) {
                    double scale = presentation.getZoom();
                    createSpecies((int) (((double) x) / scale), (int) (((double) y) / scale));
                }
                break;
            case ADD_DISTURBANCE:
                if (element == this) {
                    double scale = presentation.getZoom();
                    createDisturbance((int) (((double) x) / scale), (int) (((double) y) / scale));
                }
                break;
            case ADD_PRESSURE:
                if (element == this) {
                    double scale = presentation.getZoom();
                    createPressure((int) (((double) x) / scale), (int) (((double) y) / scale));
                }
                break;
            case ADD_STOCK:
                if (element == this) {
                    double scale = presentation.getZoom();
                    createStock((int) (((double) x) / scale), (int) (((double) y) / scale));
                }
                break;
            // Only a species can start a link. The pressed species is remembered as the prey end
            // of the future relation until the release.
            case ADD_PP:
                if (element instanceof CSpecies) {
                    newPPBeingProposed = true;
                    newPPFrom = (CSpecies) element;
                    if (presentation != null) {
                        presentation.startPPProposition(newPPFrom.getPresentation());
                    }
                }
                break;
            default:
                // Other mouse modes: nothing to do
        }
    }

    @Override
    public void mouseReleaseEvent(CCommon element, int x, int y) {
        switch (mouseMode) {
            case MOVE_MODE:
                // The position is pulled from the element, and the saved flag set, only after a
                // real drag. Moves leave the generated flag unchanged.
                if (dragged && (element instanceof CSpeciesBase)) {
                    ((CSpeciesBase) element).updatePosition();
                    setModifiedSinceSaved();
                }
                break;
            case ADD_PP:
                // A link is created only when the release lands on a different species-like
                // element, not on the background or the starting species. createPreyPred may still
                // return null if the model rejects the pair. The proposal state and its drawing
                // are cleared on every ADD_PP release, so the next press starts fresh.
                if (newPPBeingProposed) {
                    if ((element != this) && (element != newPPFrom)
                            && (element instanceof CSpeciesBase)) {
                        createPreyPred(newPPFrom, (CSpeciesBase) element);
                    }
                }
                newPPBeingProposed = false;
                if (presentation != null) {
                    presentation.removePPProposition();
                }
                break;
            default:
                // Other mouse modes: nothing to do
        }
    }

    @Override
    public void keyboardDelEvent(CCommon element) {
        // Deletion works only in MOVE_MODE. The type checks pick the matching remove method,
        // testing external forces before prey-predator links. Both modified flags are set and the
        // panel cleared even when the element matches none of the types or its removal returns
        // false.
        switch (mouseMode) {
            case MOVE_MODE:
                if (element != null) {
                    if (element instanceof CSpecies) {
                        removeSpecies((CSpecies) element);
                    } else if (element instanceof CExternalForce) {
                        removeExternalForce((CExternalForce) element);
                    } else if (element instanceof CPreyPredator) {
                        removePreyPred((CPreyPredator) element);
                    }
                    setModifiedSinceSaved();
                    setModifiedSinceGenerated();
                    if (presentation != null) {
                        presentation.displayProperties(null);
                    }
                }
                break;
            default:
                // Other mouse modes: del has no effect
        }
    }

    @Override
    public boolean exportSpecies(String speciesName, String filename) {
        // These library operations are plain delegations. Their results pass through unchanged,
        // and none of them touches the ecosystem's modified flags or its own elements.
        return lib.exportModel(speciesName, filename);
    }

    @Override
    public String[] getAllSpeciesName() {
        return lib.getAllModelName();
    }

    @Override
    public void saveAsModel(CSpecies species) {
        if (species != null) {
            lib.saveAsModel(species);
        }
    }

    @Override
    public boolean importSpecies(String filename) {
        return lib.importModel(filename);
    }

    @Override
    public boolean addSpecies(Species s) {
        // The model adds the species first. Only on success is the stored icon applied, which also
        // marks the saved flag when that icon is non-null, and then the presentation node is added
        // and tagged. A false result leaves the presentation and flags untouched, and
        // createSpecies relies on this to retry with another ID.
        boolean res = super.addSpecies(s);
        if (res) {
            setIcon((CSpeciesBase) s, s.getIcon());
            if (presentation != null) {
                presentation.addSpecies(((CSpecies) s).getPresentation());
                ((CSpecies) s).refreshTags();
            }
        }
        return res;
    }

    @Override
    public boolean addExternalForce(ExternalForce ef) {
        // Same order as addSpecies: model first, then icon, then presentation and tags, all
        // skipped when the model refuses the force.
        boolean res = super.addExternalForce(ef);
        if (res) {
            setIcon((CSpeciesBase) ef, ef.getIcon());
            if (presentation != null) {
                presentation.addExternalForce(((CExternalForce) ef).getPresentation());
                ((CSpeciesBase) ef).refreshTags();
            }
        }
        return res;
    }

    @Override
    public void instantiateModel(String name, int x, int y) {
        // Creates a blank species at the given point and lets the library fill it from the named
        // model. The icon is then re-applied so the display follows whatever icon data the
        // instance holds after the library has run. A null name creates nothing.
        if (name != null) {
            CSpecies instance = createSpecies(x, y);
            lib.instantiateModel(name, instance);
            setIcon(instance, instance.getIcon());
        }
    }

    @Override
    public CSpecies createSpecies(int x, int y) {
        // The loop keeps drawing fresh IDs until the model accepts the species. With sp0 and sp1
        // already present and the counter at 0, it tries sp0 and sp1, succeeds with sp2 and leaves
        // the counter at 3. The name defaults to the final ID. Without a factory nothing is
        // created and null is returned.
        if (factory != null) {
            CSpecies newSpecies = (CSpecies) factory.newSpecies(getNewSpeciesID());
            while (!addSpecies(newSpecies)) {
                newSpecies.setId(getNewSpeciesID());
            }
            newSpecies.setName(newSpecies.getId());
            newSpecies.setX(x);
            newSpecies.setY(y);
            newSpecies.setGraphBackground(speciesBackground);
            setModifiedSinceSaved();
            setModifiedSinceGenerated();
            return newSpecies;
        }
        return null;
    }

    @Override
    public void createPressure(int x, int y) {
        // Same ID retry as createSpecies, but using the shared ef counter, so a pressure, a
        // disturbance and a stock created in turn get ef0, ef1 and ef2.
        if (factory != null) {
            CPressure newPres = (CPressure) factory.newPressure(getNewEFID());
            while (!addExternalForce(newPres)) {
                newPres.setId(getNewEFID());
            }
            newPres.setName(newPres.getId());
            newPres.setX(x);
            newPres.setY(y);
            newPres.setGraphBackground(pressureBackground);
            setModifiedSinceSaved();
            setModifiedSinceGenerated();
        }
    }

    @Override
    public void createDisturbance(int x, int y) {
        if (factory != null) {
            CDisturbance newDist = (CDisturbance) factory.newDisturbance(getNewEFID());
            while (!addExternalForce(newDist)) {
                newDist.setId(getNewEFID());
            }
            newDist.setName(newDist.getId());
            newDist.setX(x);
            newDist.setY(y);
            newDist.setGraphBackground(disturbanceBackground);
            setModifiedSinceSaved();
            setModifiedSinceGenerated();
        }
    }

    @Override
    public void createStock(int x, int y) {
        if (factory != null) {
            CStock newStock = (CStock) factory.newStock(getNewEFID());
            while (!addExternalForce(newStock)) {
                newStock.setId(getNewEFID());
            }
            newStock.setName(newStock.getId());
            newStock.setX(x);
            newStock.setY(y);
            newStock.setGraphBackground(stockBackground);
            setModifiedSinceSaved();
            setModifiedSinceGenerated();
        }
    }

    @Override
    public CPreyPredator createPreyPred(CSpecies prey, CSpeciesBase pred) {
        // The factory's third argument is fixed at 1. here. If the model rejects the link, nothing
        // is marked and null is returned, the same result as having no factory.
        if (factory != null) {
            CPreyPredator newPP = (CPreyPredator) factory.newPreyPredator(prey, pred, 1.);
            if (addPreyPred(newPP)) {
                setModifiedSinceSaved();
                setModifiedSinceGenerated();
                return newPP;
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean addPreyPred(PreyPredator pp) {
        // The presentation is told about the link only after the model has accepted it.
        boolean res = super.addPreyPred(pp);
        if (res) {
            if (presentation != null) {
                presentation.addPreyPredator(((CPreyPredator) pp).getPresentation());
                ((CPreyPredator) pp).refreshTags();
            }
        }
        return res;
    }

    @Override
    public boolean removeExternalForce(ExternalForce ef) {
        // Each remove override updates the presentation only after the model confirms the removal.
        // None of them sets the modified flags; keyboardDelEvent sets them itself.
        boolean res = super.removeExternalForce(ef);
        if (res) {
            if (presentation != null) {
                presentation.removeExternalForce(((CExternalForce) ef).getPresentation());
            }
        }
        return res;
    }

    @Override
    public boolean removePreyPred(PreyPredator pp) {
        boolean res = super.removePreyPred(pp);
        if (res) {
            if (presentation != null) {
                presentation.removePreyPredator(((CPreyPredator) pp).getPresentation());
            }
        }
        return res;
    }

    @Override
    public PreyPredator removePreyPredByPreyPredator(Species prey, SpeciesBase pred) {
        // Returns the removed link, or null when no link between that prey and predator was found.
        // The presentation is updated only for a non-null result.
        PreyPredator pp = super.removePreyPredByPreyPredator(prey, pred);
        if (pp != null) {
            if (presentation != null) {
                presentation.removePreyPredator(((CPreyPredator) pp).getPresentation());
            }
        }
        return pp;
    }

    @Override
    public boolean removeSpecies(Species s) {
        boolean res = super.removeSpecies(s);
        if (res) {
            if (presentation != null) {
                presentation.removeSpecies(((CSpecies) s).getPresentation());
            }
        }
        return res;
    }

    @Override
    public boolean displayName() {
        // Both display switches defer to the parent application, and default to true when there is
        // none.
        if (application != null) {
            return application.displayName();
        } else {
            return true;
        }
    }

    @Override
    public boolean displayDC() {
        if (application != null) {
            return application.displayDC();
        } else {
            return true;
        }
    }

    @Override
    public void refreshTags() {
        // Re-applies each element's stored icon before refreshing its tags, then refreshes every
        // prey-predator link. setIcon marks the ecosystem modified since saved for any non-null
        // icon, so a refresh can set that flag.
        for (SpeciesBase element : elements) {
            setIcon((CSpeciesBase) element, element.getIcon());
            ((CSpeciesBase) element).refreshTags();
        }
        for (PreyPredator pp : preypred) {
            ((CPreyPredator) pp).refreshTags();
        }
    }

    @Override
    public Color getEcosystemBackground() {
        return ecosystemBackground;
    }

    @Override
    public void setEcosystemBackground(Color background) {
        // A null colour is ignored. The ecosystem colour goes straight to the presentation, while
        // the setters below store a default for new elements and repaint existing elements of
        // their kind.
        if (background != null) {
            ecosystemBackground = background;
            setGraphBackground(ecosystemBackground);
        }
    }

    @Override
    public Color getSpeciesBackground() {
        return speciesBackground;
    }

    @Override
    public void setSpeciesBackground(Color background) {
        if (background != null) {
            speciesBackground = background;
            for (Species s : species) {
                ((CSpecies) s).setGraphBackground(background);
            }
        }
    }

    @Override
    public Color getPressureBackground() {
        return pressureBackground;
    }

    @Override
    public void setPressureBackground(Color background) {
        if (background != null) {
            pressureBackground = background;
            // Only external forces of the pressure type are repainted. Disturbances and stocks in
            // the same efs collection keep their colours.
            for (ExternalForce ef : efs) {
                if (ef instanceof CPressure) {
                    ((CPressure) ef).setGraphBackground(background);
                }
            }
        }
    }

    @Override
    public Color getDisturbanceBackground() {
        return disturbanceBackground;
    }

    @Override
    public void setDisturbanceBackground(Color background) {
        if (background != null) {
            disturbanceBackground = background;
            for (ExternalForce ef : efs) {
                if (ef instanceof CDisturbance) {
                    ((CDisturbance) ef).setGraphBackground(background);
                }
            }
        }
    }

    @Override
    public Color getStockBackground() {
        return stockBackground;
    }

    @Override
    public void setStockBackground(Color background) {
        if (background != null) {
            stockBackground = background;
            for (ExternalForce ef : efs) {
                if (ef instanceof CStock) {
                    ((CStock) ef).setGraphBackground(background);
                }
            }
        }
    }

    @Override
    public void setGraphBackground(Color background) {
        if (presentation != null) {
            presentation.setGraphBackground(background);
        }
    }

    @Override
    public boolean exportImage(String filename, String imageFormat) {
        boolean success = false;
        // Opening the stream creates or truncates the target file before the image is rendered,
        // which is why a failure must delete it afterwards. The delete runs only after
        // try-with-resources has closed the stream, so the file is no longer held open. A missing
        // presentation also ends in false, through the catch.
        try (FileOutputStream fos = new FileOutputStream(filename)) {
            BufferedImage image = presentation.exportImage();
            if (image != null) {
                // The format name is passed to ImageIO as given. A format it has no writer for,
                // or any exception, results in false.
                success = ImageIO.write(image, imageFormat, fos);
            }
        } catch (Exception e) {
        }
        // A failed export leaves no empty file behind.
        if (!success) {
            new File(filename).delete();
        }
        return success;
    }
}
