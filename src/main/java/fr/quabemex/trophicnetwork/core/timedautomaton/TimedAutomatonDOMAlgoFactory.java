/*
 * Supplies the read/write algorithms for locations, edges, automata and the whole configuration.
 */
package fr.quabemex.trophicnetwork.core.timedautomaton;

public interface TimedAutomatonDOMAlgoFactory {
  
  public TimedAutomatonDOMElementIOAlgo getAlgoLocation();
  
  public TimedAutomatonDOMElementIOAlgo getAlgoEdge();
  
  public TimedAutomatonDOMElementIOAlgo getAlgoAutomaton();
  
  public TimedAutomatonDOMElementIOAlgo getAlgoConfig();

}
