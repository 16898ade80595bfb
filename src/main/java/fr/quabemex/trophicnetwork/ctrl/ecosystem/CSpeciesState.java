package fr.quabemex.trophicnetwork.ctrl.ecosystem;

/**
 * Interface for the state of a species.
 */
public interface CSpeciesState
{
  /**
   * Get the name of the state of the species.
   * @return the name of the state of the species. Never <code>null</code>.
   */
  String getStateName();
  
  /**
   * Get the displayed Q of the species.
   * @return the displayed Q of the species.
   */
  double getStateQ();
} // interface CSpeciesState
