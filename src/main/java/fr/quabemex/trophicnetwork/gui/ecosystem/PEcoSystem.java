package fr.quabemex.trophicnetwork.gui.ecosystem;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CCommon;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;

import java.awt.image.BufferedImage;

/**
 * Graphical element for ecosystem.
 * <p>
 * Manage all graphical elements.
 * <p>
 * You can manage use-case like add, remove, export content, manage zoom feature,
 * change mouse mode, etc.
 */
public interface PEcoSystem extends PCommon {

    /**
     * Zoom bounds and step; e.g. from 1.0, five zoomIn calls reach 1.5.
     */
    double MIN_ZOOM = 0.5;
    double MAX_ZOOM = 2.0;
    double ZOOM_STEP = 0.1;

    /**
     * Add a species view in the view.
     *
     * @param ps species to add.
     */
    void addSpecies(PSpecies ps);

    /**
     * Remove a species view of the view.
     *
     * @param ps species to remove.
     */
    void removeSpecies(PSpecies ps);

    /**
     * Add an external force view in the view.
     *
     * @param pef external force to add.
     */
    void addExternalForce(PExternalForce pef);

    /**
     * Remove an external force view of the view.
     *
     * @param pef external force to remove.
     */
    void removeExternalForce(PExternalForce pef);

    /**
     * Add a prey predator link in the view.
     *
     * @param pp prey predator link to add.
     */
    void addPreyPredator(PPreyPredator pp);

    /**
     * Remove a prey predator link view of the view.
     *
     * @param pp prey predator link to remove.
     */
    void removePreyPredator(PPreyPredator pp);

    /**
     * Start to propose a new prey predator link with a given point.
     *
     * @param ps source element.
     */
    void startPPProposition(PSpecies ps);

    /**
     * Move the proposal point to propose link to.
     *
     * @param x coordinate in x.
     * @param y coordinate in y.
     */
    void movePPProposition(int x, int y);

    /**
     * Remove the propose prey predator link construction.
     */
    void removePPProposition();

    /**
     * Display the graphical properties of the graphical element selected.
     * <p>
     * Control element associated to the grahpical element clicked is given.
     *
     * @param ctrl clicked control element.
     */
    void displayProperties(CCommon ctrl);

    /**
     * Set the mouse mode for the view.
     *
     * @param mouseMode new mouse mode.
     */
    void setMouseMode(CEcoSystem.MouseMode mouseMode);

    /**
     * Record new the mouse mode for the view and display the corresponding one.
     *
     * @param mouseMode new mouse mode.
     */
    void toggleMouseMode(CEcoSystem.MouseMode mouseMode);

    /**
     * Get the displayed image for PNG export.
     *
     * @return the image.
     */
    BufferedImage exportImage();

    /**
     * Set the species library panel reference.
     *
     * @param speciesLibraryPanel reference.
     */
    void setSpeciesLibraryPanel(PSpeciesLibrary speciesLibraryPanel);

    /**
     * Returns the current zoom factor, expected within MIN_ZOOM..MAX_ZOOM.
     */
    double getZoom();

    /**
     * Applies the current zoom factor to the view.
     */
    void zoom();

    /**
     * Raises the zoom by ZOOM_STEP, toward MAX_ZOOM.
     */
    void zoomIn();

    /**
     * Lowers the zoom by ZOOM_STEP, toward MIN_ZOOM.
     */
    void zoomOut();

}
