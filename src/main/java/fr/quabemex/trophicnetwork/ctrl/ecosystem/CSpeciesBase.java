package fr.quabemex.trophicnetwork.ctrl.ecosystem;

import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpeciesBase;

import java.net.URL;
import java.util.List;

/**
 * Common part of species and the other elements interacting with the controllers of species.
 */
public interface CSpeciesBase extends CCommon, SpeciesBase 
{
  /**
   * Retrieve the states of this species.
   * @return the states of this species.
   */
  List<CSpeciesState> getDisplayStates();
  
  /**
   * Get the presentation for this class.
   * @return the presentation for this class. Never <code>null</code>.
   */
  PSpeciesBase getPresentation();
  
  /**
   * Change the icon of the species.
   * @param fileName the full filename or path of the file.
   */
  void changeIcon(String fileName);
  
  /**
   * Change the icon of the species.
   * @param url the URL of the resource.
   */
  void changeIcon(URL url);
  
  /**
   * Update the position of the node on the graph.
   */
  void updatePosition();
} // interface CSpeciesBase
