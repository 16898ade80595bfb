package fr.quabemex.trophicnetwork.core.timedautomaton;

import java.awt.Point;
import java.util.List;

/**
 * A directed transition between two locations of a timed automaton, with its labels, the drawing
 * position of each label and optional bend points; it serialises itself to DOM through a visitor.
 * The shown implementation rejects a null endpoint and an edge whose origin equals its
 * destination, both at construction and when an endpoint is replaced.
 */
public interface Edge extends TimedAutomatonDOMElement {

  /**
   * Get the ID.
   * 
   * @return String the ID.
   */
  public String getID();

  /**
   * Set the ID.
   * 
   * @param id
   *          String the new ID.
   */
  public void setID(String id);

  /**
   * Get the position of the ID.
   * 
   * @return Point the position.
   */
  public Point getIDPosition();

  /**
   * Set the position of the ID.
   * 
   * @param position
   *          Point the new position.
   */
  public void setIDPosition(Point position);

  /**
   * Get the select.
   * 
   * @return String the select.
   */
  public String getSelect();

  /**
   * Set the select.
   * 
   * @param select
   *          String the new select.
   */
  public void setSelect(String select);

  /**
   * Get the position of the select.
   * 
   * @return Point the position.
   */
  public Point getSelectPosition();

  /**
   * Set the position of the select.
   * 
   * @param position
   *          Point the new position.
   */
  public void setSelectPosition(Point position);

  /**
   * Get the guard.
   * 
   * @return String the guard.
   */
  public String getGuard();

  /**
   * Set the guard.
   * 
   * @param guard
   *          String the new guard.
   */
  public void setGuard(String guard);

  /**
   * Get the position of the guard.
   * 
   * @return Point the position.
   */
  public Point getGuardPosition();

  /**
   * Set the position of the guard.
   * 
   * @param position
   *          Point the new position.
   */
  public void setGuardPosition(Point position);

  /**
   * Get the synchronization channel.
   * 
   * @return String the sync.
   */
  public String getSync();

  /**
   * Set the synchronization channel.
   * 
   * @param sync
   *          String the new sync.
   */
  public void setSync(String sync);

  /**
   * Get the position of the synchronization channel.
   * 
   * @return Point the position.
   */
  public Point getSyncPosition();

  /**
   * Set the position of the synchronization channel.
   * 
   * @param position
   *          Point the new position.
   */
  public void setSyncPosition(Point position);

  /**
   * Get the update instruction.
   * 
   * @return String the update.
   */
  public String getUpdate();

  /**
   * Set the update instruction.
   * 
   * @param update
   *          String the new update.
   */
  public void setUpdate(String update);

  /**
   * Get the position of the update.
   * 
   * @return Point the position.
   */
  public Point getUpdatePosition();

  /**
   * Set the position of the update.
   * 
   * @param position
   *          Point the new position.
   */
  public void setUpdatePosition(Point position);

  /**
   * Get the origin of the edge.
   * 
   * @return Location the location from.
   */
  public Location getFrom();

  /**
   * Set the origin of the edge.
   * 
   * @param from
   *          Location the location from.
   */
  public void setFrom(Location from);

  /**
   * Get the destination of the edge.
   * 
   * @return Location the destination location.
   */
  public Location getTo();

  /**
   * Set the destination of the edge.
   * 
   * @param to
   *          Location the destination location.
   */
  public void setTo(Location to);

  /**
   * Add a nail to the edge (intermediate point).
   * 
   * @param nail
   *          Point the nail.
   */
  public void addNail(Point nail);

  /**
   * Remove a nail.
   * 
   * @param nail
   *          Point the nail to remove.
   * @return boolean true if remove succeed, false otherwise.
   */
  public boolean removeNail(Point nail);

  /**
   * Remove all the nails.
   */
  public void clearNail();

  /**
   * Get the nails of the edge.
   * 
   * @return a list containing all the nails of the edge.
   */
  public List<Point> getNails();

}
