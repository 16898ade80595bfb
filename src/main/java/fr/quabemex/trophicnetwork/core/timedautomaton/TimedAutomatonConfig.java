package fr.quabemex.trophicnetwork.core.timedautomaton;

import java.util.Set;

/**
 * The root of a whole system: global imports, declarations, instantiation and system text, plus
 * the set of automata it contains. It maps to the root tag named by TAG_CONFIG.
 */
public interface TimedAutomatonConfig extends TimedAutomatonDOMElement {

  /**
   * Get the import of the System.
   * 
   * @return String the import.
   */
  public String getImports();

  /**
   * Set the import of the System.
   * 
   * @param imports
   *          String the new import.
   */
  public void setImports(String imports);

  /**
   * Get the declaration of the system.
   * 
   * @return String the declaration.
   */
  public String getDeclarations();

  /**
   * Set the declaration of the system.
   * 
   * @param declarations
   *          String the new declaration.
   */
  public void setDeclarations(String declarations);

  /**
   * Get the Instantiation of the system.
   * 
   * @return String the instantiation.
   */
  public String getInstantiation();

  /**
   * Set the instantiation of the system.
   * 
   * @param instantiation
   *          String the new instantiation.
   */
  public void setInstantiation(String instantiation);

  /**
   * Get the system declaration.
   * 
   * @return String the system declaration.
   */
  public String getSystem();

  /**
   * Set the system declaration.
   * 
   * @param system
   *          String the new system declaration.
   */
  public void setSystem(String system);

  /**
   * Add a Timed Automaton in the global environment.
   * 
   * @param automaton
   *          the Timed Automaton to add.
   * @return boolean true if insert succeed.
   */
  public boolean addAutomaton(TimedAutomaton automaton);

  /**
   * Remove a Timed Automaton in the global environment.
   * 
   * @param automaton
   *          the Timed Automaton to remove.
   * @return boolean true if remove succeed.
   */
  public boolean removeAutomaton(TimedAutomaton automaton);

  /**
   * Get all the Timed Automaton in the global environment.
   * 
   * @return a Set containing all the Timed Automaton in the global environment.
   */
  public Set<TimedAutomaton> getAutomatons();

}
