package fr.quabemex.trophicnetwork.core.timedautomaton;

import java.awt.Color;
import java.awt.Point;

/**
 * A state of a timed automaton: an identifier, a display name, an invariant expression, a kind and
 * a drawing position with a colour. The id is what edges and the init reference point at when the
 * automaton is written to or read from DOM, so it should be unique within one automaton.
 */
public interface Location extends TimedAutomatonDOMElement {

  /**
   * Get the ID of the location.
   * 
   * @return the ID.
   */
  public String getId();

  /**
   * Set the ID of the location.
   * 
   * @param ID
   *          The new ID.
   */
  public void setId(String ID);

  /**
   * Get the name of the location.
   * 
   * @return the name of the location.
   */
  public String getName();

  /**
   * Set the name of the location.
   * 
   * @param name
   *          The new name.
   */
  public void setName(String name);

  /**
   * Set the position of the name.
   * 
   * @param position
   *          The position of the name.
   */
  public void setNamePosition(Point position);

  /**
   * Get the position of the name.
   * 
   * @return The position of the name.
   */
  public Point getNamePosition();

  /**
   * Get the invariant of the location.
   * 
   * @return The invariant of the location.
   */
  public String getInvariant();

  /**
   * Set the invariant of the location.
   * 
   * @param invariant
   *          The new invariant of the location.
   */
  public void setInvariant(String invariant);

  /**
   * Get the position of the invariant.
   * 
   * @return the position of the invariant.
   */
  public Point getInvariantPosition();

  /**
   * Set the invariant position.
   * 
   * @param position
   *          the new position of the invariant.
   */
  public void setInvariantPosition(Point position);

  /**
   * Get the type of the location (normal/urgent/committed).
   * 
   * @return the type.
   */
  public Type getType();

  /**
   * Set the type of the location.
   * 
   * @param type
   *          The new type).
   */
  public void setType(Type type);

  /**
   * Get the X coordinate of the location.
   * 
   * @return X coordinate.
   */
  public int getX();

  /**
   * Set the X coordinate of the location.
   * 
   * @param x
   *          The new X coordinate.
   */
  public void setX(int x);

  /**
   * Get the Y coordinate of the location.
   * 
   * @return The Y coordinate.
   */
  public int getY();

  /**
   * Set the Y coordinate of the location.
   * 
   * @param y
   *          The new Y coordinate.
   */
  public void setY(int y);

  /**
   * Get the color associated with the location.
   * 
   * @return The color of the location.
   */
  public Color getColor();

  /**
   * Set the color of the location.
   * 
   * @param color
   *          The new color of the location.
   */
  public void setColor(Color color);

  /**
   * Different kind of location: Normal, Urgent or Committed.
   */
  public static enum Type {
    /**
     * The third constant is spelled COMMITED; any code that matches these names as text, such as a
     * writer or parser, has to use that exact spelling.
     */
    NORMAL, URGENT, COMMITED
  };

}
