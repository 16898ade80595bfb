package fr.quabemex.trophicnetwork.ctrl.ecosystem;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystem;

import java.awt.Color;

/**
 * Interface for the controller of the ecosystem.
 */
public interface CEcoSystem extends EcoSystem, CCommon
{
  /** Mode of mouse interaction. **/
  public static enum MouseMode
  {
    /** The default mode for selecting and moving items on the area of edition graphic of the ecosystem.*/
    MOVE_MODE,
    
    /** Add a new species to the ecosystem.*/
    ADD_SPECIES,
    
    /** Add a new disturbance to the ecosystem. */
    ADD_DISTURBANCE,
    
    /** Add a new pressure to the ecosystem. */
    ADD_PRESSURE,
    
    /** Add a new stock to the ecosystem. */
    ADD_STOCK,
    
    /** Add a prey/predator relation to the ecosystem. */
    ADD_PP
  } // enum MouseMode
  
  /** The default size for the icons used for species, pressures, disturbance, or stocks. **/
  public static final int ICON_SIZE = 48;
  
  /**
   * Get the presentation for this class.
   * @return the presentation for this class. Never <code>null</code>.
   */
  PEcoSystem getPresentation();
  
  /**
   * Get the reference to the application.
   * @return The reference to the application.
   */
  CApplication getApplication();
  
  /**
   * Get the selected mouse mode.
   * @return the selected mouse mode.
   */
  MouseMode getMouseMode();
  
  /**
   * Set the current mode.
   * @param mode the current mode.
   */
  void setMouseMode(MouseMode mode);
  
  /**
   * Set the position of the mouse after a click on the element of the project.
   * @param element the element with the click occurred on. May be <code>null</code>.
   * @param x the x coordinate of the mouse. 
   * @param y the y coordinate of the mouse. 
   */
  void mousePressEvent(CCommon element, int x, int y);
  
  /**
   * Set the position of the mouse after the release of a click on the element of the project.
   * @param element the element with the release of the click occurred on. May be <code>null</code>.
   * @param x the x coordinate of the mouse. 
   * @param y the y coordinate of the mouse. 
   */
  void mouseReleaseEvent(CCommon element, int x, int y);
  
  /**
   * Set the position of the mouse after a click on the element of the project.
   * @param element the element with the click occurred on. May be <code>null</code>.
   * @param x the x coordinate of the mouse. 
   * @param y the y coordinate of the mouse. 
   */
  void mouseDragEvent(CCommon element, int x, int y);
  
  /**
   * Expected a suppression of an element.
   * @param element the element with the click occurred on. May be <code>null</code>.
   */
  void keyboardDelEvent(CCommon element);
  
  /**
   * Save the species as a model in the library.
   * @param species model to be saved.
   */
  void saveAsModel(CSpecies species);
  
  /**
   * Import a new species from file.
   * @param fileName the path of file to be imported.
   * @return <code>true</code> if it succeeded, <code>false</code> if it failed.
   */
  boolean importSpecies(String fileName);
  
  /**
   * Get all the name of model available in the library.
   * @return the list of all models available in the model library.
   */
  String[] getAllSpeciesName();
  
  /**
   * Export the species in the file.
   * @param speciesName of the species to export.
   * @param fileName of the file where the species is to be exported.
   * @return <code>true</code> if it succeeded, <code>false</code> if it failed.
   */
  boolean exportSpecies(String speciesName, String fileName);
  
  /**
   * Define a property of a element given.
   * @param element to be modified.
   * @param keyProperty name of the propety to be modified.
   * @param value the new value of property.
   * @see CCommon#setProperty(String, Object)
   */
  void setElementProperty(CCommon element, String keyProperty, Object value);
  
  /**
   * Instantiate a model of species in the ecosystem.
   * @param modelName model to be instantiated.
   * @param x the x coordinate of the model to be defined.
   * @param y the y coordinate of the model to be defined.
   */
  void instantiateModel(String modelName, int x, int y);
  
  /**
   * Create a new species at the coordinate (x, y).
   * @param x the x coordinate of the species to be defined. 
   * @param y the y coordinate of the species to be defined. 
   * @return the newly created species. Never <code>null</code>.
   */
  CSpecies createSpecies(int x, int y);
  
  /**
   * Create a new pressure at the coordinate (x, y).
   * @param x the x coordinate of the pressure to be defined. 
   * @param y the y coordinate of the pressure to be defined. 
   */
  void createPressure(int x, int y);
  
  /**
   * Create a new disturbance at the coordinate (x, y).
   * @param x the x coordinate of the disturbance to be defined. 
   * @param y the y coordinate of the disturbance to be defined. 
   */
  void createDisturbance(int x, int y);
  
  /**
   * Create a stock at the coordinate (x, y).
   * @param x the x coordinate of the stock to be defined. 
   * @param y the y coordinate of the stock to be defined. 
   */
  void createStock(int x, int y);
  
  /**
   * Define a prey predator relations between species.
   * @param prey the prey of the relation.
   * @param predator the predator of the relation.
   * @return the newly created relations. <code>null</code> if the relation cannot be instantiated.
   */
  CPreyPredator createPreyPred(CSpecies prey, CSpeciesBase predator);
  
  /**
   * Retrieve if the ecosystem has been changed without saving.
   * @return <code>true</code> if the ecosystem has been changed without saving, <code>false</code> if not.
   */
  boolean isModifiedSinceSaved();
  
  /**
   * Retrieve if the ecosystem has been changed without generating the source code of balance equation.
   * @return <code>true</code> if the ecosystem has been changed without generating the source code of balance equation, <code>false</code> if not.
   */
  boolean isModifiedSinceGenerated();
  
  /**
   * Set that the ecosystem has been modified since the last time it was saved.
   */
  void setModifiedSinceSaved();
  
  /**
   * Set that the ecosystem has been saved.
   */
  void clearModifiedSinceSaved();
  
  /**
   * Set that the ecosystem has been modified since the last time the source code of balance equation was generated.
   */
  void setModifiedSinceGenerated();
  
  /**
   * Set that the source code of balance equation has been generated.
   */
  void clearModifiedSinceGenerated();
  
  /**
   * Retrieve if the name of the node is displayed or not.
   * @return <code>true</code> if the name is displayed, <code>false</code> else.
   */
  boolean displayName();
  
  /**
   * Retrieve if the Density/Concentration of the node is displayed or not.
   * @return <code>true</code> if the Density/Concentration is displayed, <code>false</code> else.
   */
  boolean displayDC();
  
  /**
   * Set the color of the background of the ecosystem.
   * @param color the wanted color for the background of the ecosystem.
   */
  void setEcosystemBackground(Color color);
  
  /**
   * Get the background color of the ecosystem's graph for background.
   * @return the background color of the ecosystem's graph for the panel for background. Never <code>null</code>.
   */
  Color getEcosystemBackground();
  
  /**
   * Set the color of the background of the population's plots.
   * @param color the wanted color for the background of the population's plots.
   */
  void setSpeciesBackground(Color color);
  
  /**
   * Get the background color of the population's plots.
   * @return the background color of the population's plots. Never <code>null</code>.
   */
  Color getSpeciesBackground();

  /**
   * Set the color of the background of the pressure's plots.
   * @param color the wanted color for the background of the pressure's plots.
   */
  void setPressureBackground(Color color);
  
  /**
   * Get the background color of the pressure's plots.
   * @return the background color of the pressure's plots. Never <code>null</code>.
   */
  Color getPressureBackground();

  /**
   * Set the color of the background of the disturbance's plots.
   * @param color the wanted color for the background of the disturbance's plots.
   */
  void setDisturbanceBackground(Color color);
  
  /**
   * Get the background color of the disturbance's plots.
   * @return the background color of the disturbance's plots. Never <code>null</code>.
   */
  Color getDisturbanceBackground();
  
  /**
   * Set the color of the background of the stock's plots.
   * @param color the wanted color for the background of the stock's plots.
   */
  void setStockBackground(Color color);
  
  /**
   * Get the background color of the stock's plots.
   * @return the background color of the stock's plots. Never <code>null</code>.
   */
  Color getStockBackground();
  
  /**
   * Export the ecosystem in the file with a given format.
   * @param file name of the output file. Cannot be <code>null</code>.
   * @param format format of the output. Cannot be <code>null</code>.
   * @return <code>true</code> if it succeeded, <code>false</code> if it failed.
   */
  boolean exportImage(String file, String format);
} // interface CEcoSystem
