package fr.quabemex.trophicnetwork.core.timedautomaton;

import java.awt.Point;
import java.util.Set;

/**
 * One automaton template: name, parameter and local declaration text, plus its locations, an
 * optional starting location and the edges between them. The starting location and the endpoints
 * of every edge are expected to be locations this automaton holds, since the writer refers to them
 * by id.
 */
public interface TimedAutomaton extends TimedAutomatonDOMElement {

  /**
   * Set the name of the Timed Automaton.
   * 
   * @param name
   *          String the new name.
   */
  public void setName(String name);

  /**
   * Get the name of the Timed Automaton.
   * 
   * @return String the name.
   */
  public String getName();

  /**
   * Set the position of the name of the Timed Automaton.
   * 
   * @param position
   *          Point the new position of the name.
   */
  public void setNamePosition(Point position);

  /**
   * Get the position of the name of the Timed Automaton.
   * 
   * @return Point the position.
   */
  public Point getNamePosition();

  /**
   * Set the parameter of the Timed Automaton.
   * 
   * @param parameter
   *          String the new parameter.
   */
  public void setParameter(String parameter);

  /**
   * Get the parameter of the Timed Automaton.
   * 
   * @return String the parameter.
   */
  public String getParameter();

  /**
   * Set the position of the parameter.
   * 
   * @param position
   *          Point the new position of the parameter.
   */
  public void setParameterPosition(Point position);

  /**
   * Get the position of the parameter.
   * 
   * @return Point the position of the parameter.
   */
  public Point getParameterPosition();

  /**
   * Set the local Declaration of the Timed Automaton.
   * 
   * @param declaration
   *          String the new local declaration.
   */
  public void setDeclaration(String declaration);

  /**
   * Get the declaration part of the Timed Automaton.
   * 
   * @return String the declaration part.
   */
  public String getDeclaration();

  /**
   * Add a Location in the Timed Automaton.
   * 
   * @param location
   *          Location to add.
   * @return boolean true if add succeed.
   */
  public boolean addLocation(Location location);

  /**
   * Remove a Location in the Timed Automaton.
   * 
   * @param location
   *          the Location to remove.
   * @return boolean true if remove succeed.
   */
  public boolean removeLocation(Location location);

  /**
   * Check if the Location is part of the Timed Automaton.
   * 
   * @param location
   *          the Location to check.
   * @return boolean true if the Timed Automaton contains the given Location, false otherwise.
   */
  public boolean hasLocation(Location location);

  /**
   * Get a Location from its id.
   * 
   * @param id
   *          the id of the Location.
   * @return the Location from its id.
   */
  public Location getLocationById(String id);

  /**
   * Get all the Location in the Timed Automaton.
   * 
   * @return a Set containing all the Location inside the Timed Automaton.
   */
  public Set<Location> getLocations();

  /**
   * Set the starting Location of the Timed Automaton.
   * 
   * @param initLocation
   *          the new starting Location.
   * @return boolean the Location as been successfully added to the Timed Automaton.
   */
  public boolean setInitLocation(Location initLocation);

  /**
   * Get the init location of the Timed Automaton.
   * 
   * @return Location the starting Location.
   */
  public Location getInitLocation();

  /**
   * Add an Edge in the Timed Automaton.
   * 
   * @param edge
   *          Edge to add.
   * @return boolean true if add succeed.
   */
  public boolean addEdge(Edge edge);

  /**
   * Remove an Edge in the Timed Automaton.
   * 
   * @param edge
   *          Edge to remove.
   * @return boolean true if removal succeed.
   */
  public boolean removeEdge(Edge edge);

  /**
   * Verify if the Timed Automaton contains the given Edge.
   * 
   * @param edge
   *          Edge to check.
   * @return boolean true if the Edge is part of the Timed Automaton.
   */
  public boolean hasEdge(Edge edge);

  /**
   * Get all the Edge contained in the Timed Automaton.
   * 
   * @return a Set of all the Edge contained in the Timed Automaton.
   */
  public Set<Edge> getEdges();

  /**
   * Search the Edge connecting specified states.
   * 
   * @param from
   *          first Location
   * @param to
   *          second Location
   * @return The edges corresponding to the couple of Location (Edge from -> to and vice versa).
   */
  public Set<Edge> findEdgesBetween(Location from, Location to);
  
  /**
   * Find all the edges leaving from a specified location
   * @param from the specified location
   * @return A set of edges
   */
  public Set<Edge> findEdgesFrom(Location from);

  /**
   * Find all the edges leading to a specified location
   * @param to the specified location
   * @return A set of Edges
   */
  public Set<Edge> findEdgesTo(Location to);
}
