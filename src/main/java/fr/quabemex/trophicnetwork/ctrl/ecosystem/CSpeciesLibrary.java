package fr.quabemex.trophicnetwork.ctrl.ecosystem;

import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpeciesLibrary;

/**
 * Interface for the controller of the library of species.
 */
public interface CSpeciesLibrary
{  
  /**
   * Get the presentation for this class.
   * @return the presentation for this class. Never <code>null</code>.
   */
  PSpeciesLibrary getPresentation();
  
  /**
   * Reload the full content of the library.
   */
  void refresh();
  
  /**
   * Instantiate a model of species into the given species.
   * @param modelName model to be instantiated.
   * @param cSpecies the newly created species. Cannot be <code>null</code>.
   */
  void instantiateModel(String modelName, CSpecies cSpecies);
  
  /**
   * Delete a model of species in the library.
   * @param modelName model to be deleted.
   */
  void deleteModel(String modelName);
  
  /**
   * Save the species as a model in the library.
   * @param species model to be saved.
   */
  void saveAsModel(Species species);
  
  /**
   * Import a new model from file.
   * @param fileName the path of file to be imported.
   * @return <code>true</code> if it succeeded, <code>false</code> if it failed.
   */
  boolean importModel(String fileName);
  
  /**
   * Get all the name of model available in the library.
   * @return the list of all models available in the model library.
   */
  String[] getAllModelName();
  
  /**
   * Export the model in the file.
   * @param modelName of the model to export.
   * @param fileName of the file where the model is to be exported.
   * @return <code>true</code> if it succeeded, <code>false</code> if it failed.
   */
  boolean exportModel(String modelName, String fileName);
} // interface CSpeciesLibrary
