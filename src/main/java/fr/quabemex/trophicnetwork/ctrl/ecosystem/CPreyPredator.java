package fr.quabemex.trophicnetwork.ctrl.ecosystem;

import fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator;
import fr.quabemex.trophicnetwork.gui.ecosystem.PPreyPredator;

/**
 * Interface for controller of relation between prey and predator. 
 */
public interface CPreyPredator extends PreyPredator, CCommon
{
  /**
   * Get the presentation of the class.
   * @return the presentation linked to this class. Never <code>null</code>.
   */
  PPreyPredator getPresentation();  
} // interface CPreyPredator
