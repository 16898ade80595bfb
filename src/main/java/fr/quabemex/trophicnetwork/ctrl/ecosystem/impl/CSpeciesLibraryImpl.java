/*
 * Keeps a folder of species model XML files indexed by species name, with one map from name to
 * file and one from name to icon. It mirrors those names and icons to an optional presentation.
 * refresh rebuilds both maps by importing every file in the folder, and the constructor,
 * saveAsModel and importModel rely on it to pick up new files, while deleteModel edits the maps
 * directly. instantiateModel copies a model onto a live species, and exportModel writes one to
 * another path.
 */
package fr.quabemex.trophicnetwork.ctrl.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.SaveLoadEcoSystemXML;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpecies;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesLibrary;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystemFactory;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpeciesLibrary;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.io.File;
import java.util.Map;

public class CSpeciesLibraryImpl implements CSpeciesLibrary {

  
  private static final String MODEL_NAME_BASE = "model";
  private static final String MODEL_NAME_EXT = ".xml";
  
  
  private final PSpeciesLibrary presentation;
  private final EcoSystemFactory factory;
  
  private final File libraryFolder;
  
  /**
   * Both maps use the same keys, and each key is the species name read from inside a file, not the
   * file name.
   */
  private final Map<String,File> models;
  private final Map<String,String> icons;
  
  public CSpeciesLibraryImpl(File libraryFolder, EcoSystemFactory factory, PEcoSystemFactory pFactory) {
    this.factory = factory;
    if (pFactory != null) {
      presentation = pFactory.newSpeciesLibrary(this);
    } else {
      presentation = null;
    }
    this.libraryFolder = libraryFolder;
    models = new ListMap<String,File>();
    icons = new ListMap<String,String>();
    refresh();
  }

  /**
   * Both maps are updated whatever File.delete returns, so if the file survives, its model comes
   * back at the next refresh.
   */
  public void deleteModel(String name) {
    if (name == null) {
      return;
    }
    
    File modelFile = models.get(name);
    if (modelFile != null) {
      modelFile.delete();
      models.remove(name);
      icons.remove(name);
      refreshNames();
    }
    
  }

  /**
   * Copies values one by one onto the existing instance instead of replacing it. Its states are
   * cleared first, and any imported state whose Q is exactly 1.0 is not added back.
   */
  public void instantiateModel(String name, CSpecies instance) {
    if (name == null) {
      return;
    }
    
    File modelFile = models.get(name);
    if (modelFile != null) {
      Species s = SaveLoadEcoSystemXML.importSpecies(factory, modelFile.getAbsolutePath());
      if (s != null) {
        instance.setName(s.getName());
        instance.setBiomass(s.getBiomass());
        instance.setBiomassCI(s.getBiomassCI());
        instance.setProdRate(s.getProdRate());
        instance.setProdRateCI(s.getProdRateCI());
        instance.setConsRate(s.getConsRate());
        instance.setConsRateCI(s.getConsRateCI());
        instance.setIcon(s.getIcon());
        instance.clearStates();
        for (SpeciesState state : s.getStates()) {
          if (state.getQ()!=1.0) {
            instance.addState(state.getName(), state.getQ());
          }
        }
      }
    }
  }

  public PSpeciesLibrary getPresentation() {
    return presentation;
  }

  /**
   * names and icon are parallel arrays filled in one pass over the keys, so index i in each refers
   * to the same model.
   */
  private void refreshNames() {
    if (presentation != null) {
      String names[] = new String[icons.size()];
      String icon[] = new String[icons.size()];
      int i=0;
      for (String name : icons.keySet()) {
        names[i] = name;
        icon[i] = icons.get(name);
        i++;
      }
      presentation.refresh(names, icon);
    }
  }
  
  /**
   * Rebuilds both maps from disk. Files that fail to import are deleted; two files with the same
   * species name keep only the last one read. A folder that is missing or can not be listed holds
   * no model.
   */
  public void refresh() {
    models.clear();
    icons.clear();
    File[] files = libraryFolder.listFiles();
    for (File file : files == null ? new File[0] : files) {
      Species s = SaveLoadEcoSystemXML.importSpecies(factory, file.getAbsolutePath());
      if (s != null) {
        models.put(s.getName(),file);
        icons.put(s.getName(),s.getIcon());
      } else {
        file.delete();
      }
    }
    refreshNames();
  }

  public String[] getAllModelName() {
    return models.keySet().toArray(new String[0]);
  }


  /**
   * Re-imports the model from its file and writes it to path; returns true only when that export
   * returns OK.
   */
  public boolean exportModel(String modelName, String path) {
    if (modelName == null || path == null) {
      return false;
    }
    
    File modelFile = models.get(modelName);
    if (modelFile != null) {
      Species s = SaveLoadEcoSystemXML.importSpecies(factory, modelFile.getAbsolutePath());
      if (s != null) {
        if (SaveLoadEcoSystemXML.exportSpecies(s, path)==SaveLoadEcoSystemXML.OK) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      return false;
    }
    
    
  }

  /**
   * Does nothing if a model with the same name already exists. Values are copied into a fresh
   * species from the factory, so only these fields reach the file.
   */
  public void saveAsModel(Species s) {
    if (s == null) {
      return;
    } else if (models.get(s.getName()) != null) {
      return;
    }
    Species dummy = factory.newSpecies("export");
    dummy.setName(s.getName());
    dummy.setBiomass(s.getBiomass());
    dummy.setBiomassCI(s.getBiomassCI());
    dummy.setProdRate(s.getProdRate());
    dummy.setProdRateCI(s.getProdRateCI());
    dummy.setConsRate(s.getConsRate());
    dummy.setConsRateCI(s.getConsRateCI());
    dummy.setIcon(s.getIcon());
    dummy.clearStates();
    for (SpeciesState state : s.getStates()) {
      if (state.getQ()!=1.0) {
        dummy.addState(state.getName(), state.getQ());
      }
    }
    // Picks the first free file name counting up from 1: if model1.xml and model2.xml exist,
    // model3.xml is used.
    int i=1;
    File modelFile;
    do {
      modelFile = new File(libraryFolder,MODEL_NAME_BASE+(i++)+MODEL_NAME_EXT);
    } while(modelFile.exists());
    
    if (SaveLoadEcoSystemXML.exportSpecies(dummy, modelFile.getAbsolutePath()) == SaveLoadEcoSystemXML.OK) {
      // Only a successful write triggers the reload that adds the new model to the maps and the
      // presentation.
      refresh();
    }
   
  }
  
  /**
   * Copies an external species file into the library; returns false for a null path, an unreadable
   * file, a name already in the library or a copy that could not be written.
   */
  public boolean importModel(String path) {
    if (path == null) {
     return false; 
    }
    
    Species s = SaveLoadEcoSystemXML.importSpecies(factory, path);
    if (s != null) {
      if (models.get(s.getName()) != null) {
        return false;
      }
      int i=1;
      File modelFile;
      do {
        modelFile = new File(libraryFolder,MODEL_NAME_BASE+(i++)+MODEL_NAME_EXT);
      } while(modelFile.exists());
      
      // A copy that could not be written adds no model.
      if (SaveLoadEcoSystemXML.exportSpecies(s, modelFile.getAbsolutePath()) != SaveLoadEcoSystemXML.OK) {
        return false;
      }
      refresh();
      return true;
    }
    
    return false;
  }
  
  
}
