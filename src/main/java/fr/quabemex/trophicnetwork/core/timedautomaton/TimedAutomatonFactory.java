/*
 * Creates locations, edges, automata and configurations, so the parse algorithms, which receive it
 * as a parameter, can build model objects without naming concrete classes.
 */
package fr.quabemex.trophicnetwork.core.timedautomaton;

public interface TimedAutomatonFactory {
  
  public Location newLocation(final String id);

  /**
   * Create a location with its name, its invariant and its type.
   */
  public Location newLocation(final String id, final String name, final String invariant,
                              final Location.Type type);

  public Edge newEdge(final Location from, final Location to);

  public Edge newEdge(final String id, final String select, final String guard, final String sync, final String update,
                      final Location from, final Location to);

  public TimedAutomaton newTimedAutomaton(final String name);

  public TimedAutomatonConfig newConfigAutomaton();

}
