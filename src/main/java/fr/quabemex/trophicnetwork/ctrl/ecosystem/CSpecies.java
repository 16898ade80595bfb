package fr.quabemex.trophicnetwork.ctrl.ecosystem;

import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpecies;

/**
 * Interface for the controller of species.
 */
public interface CSpecies extends Species, CSpeciesBase
{
  /**
   * Get the presentation for this class.
   * @return the presentation for this class. Never <code>null</code>.
   */
  PSpecies getPresentation();
} // interface CSpecies
