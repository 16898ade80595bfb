/*
 * Holds one transition between two distinct locations: a label (id, select, guard, sync, update),
 * each with its own drawing position, plus a list of intermediate nails. Both constructors run the
 * same checks, so an edge always starts with non-null, unequal endpoints, and setFrom and setTo
 * keep that rule afterwards. For XML output, accept hands the edge to the visitor's visitEdge, and
 * the visitor builds the element.
 */
package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMVisitor;

import java.awt.Point;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EdgeImpl implements Edge {

  /**
   * Labels start as empty strings and are replaced only by non-null constructor arguments.
   */
  private String id = "";
  private Point idPosition;

  private String select = "";
  private Point selectPosition;

  private String guard = "";
  private Point guardPosition;

  private String sync = "";
  private Point syncPosition;

  private String update = "";
  private Point updatePosition;

  private Location from;
  private Location to;

  /**
   * Final but mutable: getNails hands out this same list, so changes made through it change the
   * edge.
   */
  private final List<Point> nails;

  /**
   * Constrcut an empty Edge between two Location.
   * 
   * @param from
   *          Location the starting Location.
   * @param to
   *          Location the destination Location.
   * @throws InvalidParameterException
   *           if from or to are null or if they match.
   */
  public EdgeImpl(Location from, Location to) throws InvalidParameterException {
    // Passes empty labels, so this constructor differs only in leaving every label empty; the
    // endpoint checks still apply.
    this("", "", "", "", "", from, to);
  }

  /**
   * Construct an Edge between two Location.
   * 
   * @param id
   *          String the ID of the Edge.
   * @param select
   *          String the select.
   * @param guard
   *          String the guard.
   * @param sync
   *          String the sync.
   * @param update
   *          String the update.
   * @param from
   *          Location the starting Location.
   * @param to
   *          Location the destination Location.
   * @throws InvalidParameterException
   *           if from or to are null or if they match.
   */
  public EdgeImpl(String id, String select, String guard, String sync, String update, Location from, Location to)
      throws InvalidParameterException {

    // No from or to Location
    if (from == null || to == null) {
      throw new InvalidParameterException("Cannot init an edge without both from and to location");
    }

    // Match of from and to
    if (from.equals(to))
      throw new InvalidParameterException("Cannot init an edge with same from and to location");

    // A null label argument keeps the empty-string default instead of storing null.
    if (id != null)
      this.id = id;

    if (select != null)
      this.select = select;

    if (guard != null)
      this.guard = guard;

    if (sync != null)
      this.sync = sync;

    if (update != null)
      this.update = update;

    this.from = from;
    this.to = to;

    this.nails = new ArrayList<Point>();

    // Every position starts at (0,0), so the position getters never return null on a new edge.
    idPosition = new Point();
    selectPosition = new Point();
    guardPosition = new Point();
    syncPosition = new Point();
    updatePosition = new Point();
  }

  @Override
  public String getID() {
    return this.id;
  }

  @Override
  public void setID(String id) {
    this.id = id;
  }

  @Override
  public Point getIDPosition() {
    return this.idPosition;
  }

  @Override
  public void setIDPosition(Point position) {
    // A null position is ignored and the previous one kept, so the position stays non-null.
    if (position != null)
      this.idPosition = position;
  }

  @Override
  public String getSelect() {
    return this.select;
  }

  @Override
  public void setSelect(String select) {
    // Unlike the constructor, the label setters store null as given.
    this.select = select;
  }

  @Override
  public Point getSelectPosition() {
    return this.selectPosition;
  }

  @Override
  public void setSelectPosition(Point position) {
    if (position != null)
      this.selectPosition = position;
  }

  @Override
  public String getGuard() {
    return this.guard;
  }

  @Override
  public void setGuard(String guard) {
    this.guard = guard;
  }

  @Override
  public Point getGuardPosition() {
    return this.guardPosition;
  }

  @Override
  public void setGuardPosition(Point position) {
    if (position != null)
      this.guardPosition = position;
  }

  @Override
  public String getSync() {
    return this.sync;
  }

  @Override
  public void setSync(String sync) {
    this.sync = sync;
  }

  @Override
  public Point getSyncPosition() {
    return this.syncPosition;
  }

  @Override
  public void setSyncPosition(Point position) {
    if (position != null)
      this.syncPosition = position;
  }

  @Override
  public String getUpdate() {
    return this.update;
  }

  @Override
  public void setUpdate(String update) {
    this.update = update;
  }

  @Override
  public Point getUpdatePosition() {
    return this.updatePosition;
  }

  @Override
  public void setUpdatePosition(Point position) {
    if (position != null)
      this.updatePosition = position;
  }

  @Override
  public Location getFrom() {
    return this.from;
  }

  @Override
  public void setFrom(Location from) {
    // The new origin is checked against the current destination, so reversing A->B cannot be done
    // directly: setFrom(B) throws because B equals to, and setTo(A) throws because A equals from;
    // a third location is needed in between.
    if (from != null && !from.equals(to)) {
      this.from = from;
    } else {
      throw new InvalidParameterException("Can not assign null pointer or same location as to");
    }
  }

  @Override
  public Location getTo() {
    return this.to;
  }

  @Override
  public void setTo(Location to) {
    if (to != null && !to.equals(from)) {
      this.to = to;
    } else {
      throw new InvalidParameterException("Can not assign null pointer or same location as from");
    }
  }

  @Override
  public void addNail(Point nail) {
    this.nails.add(nail);
  }

  @Override
  public void clearNail() {
    this.nails.clear();
  }

  @Override
  public boolean removeNail(Point nail) {
    // Point.equals compares coordinates, so this removes the first nail with the same x and y, not
    // necessarily the same object.
    return this.nails.remove(nail);
  }

  @Override
  public List<Point> getNails() {
    return this.nails;
  }

  @Override
  public Element accept(Document doc, TimedAutomatonDOMVisitor tav) {
    // Double dispatch: the visitor decides how an edge is written to XML.
    return tav.visitEdge(doc, this);
  }

  @Override
  public String toString() {
    // from and to cannot be null here, since the constructors and setters reject null.
    return new StringBuilder("Edge from ").append(from.toString()).append(" to ").append(to.toString())
                                          .append("\n  With guard = ").append(guard).append("  Sync = ").append(sync)
                                          .toString();
  }

}
