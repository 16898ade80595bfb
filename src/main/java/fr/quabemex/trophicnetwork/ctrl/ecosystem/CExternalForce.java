package fr.quabemex.trophicnetwork.ctrl.ecosystem;

import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.gui.ecosystem.PExternalForce;

/**
 * Interface for controller of external force.
 */
public interface CExternalForce extends CSpeciesBase, ExternalForce
{
  /**
   * Get the presentation for this class.
   * @return the presentation for this class. Never <code>null</code>.
   */
  PExternalForce getPresentation();  
} // interface CExternalForce
