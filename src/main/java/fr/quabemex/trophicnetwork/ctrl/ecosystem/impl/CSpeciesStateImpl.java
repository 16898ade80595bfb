/*
 * Holds the name and Q value of one species state as a read-only pair for display.
 */
package fr.quabemex.trophicnetwork.ctrl.ecosystem.impl;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesState;

public class CSpeciesStateImpl implements CSpeciesState {

  
  
  
  private final String stateName;
  private final double stateQ;
  
  
  public CSpeciesStateImpl (String stateName, double stateQ) {
    this.stateName = stateName;
    this.stateQ = stateQ;
  }
  
  
  public String getStateName() {
    return stateName;
  }

  public double getStateQ() {
    return stateQ;
  }

}
