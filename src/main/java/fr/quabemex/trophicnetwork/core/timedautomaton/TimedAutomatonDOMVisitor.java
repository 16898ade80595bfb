/*
 * Builds the XML Element for each kind of model object, called back from each element's accept so
 * that every type gets its own visit method.
 */
package fr.quabemex.trophicnetwork.core.timedautomaton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface TimedAutomatonDOMVisitor {
  
  public Element visitLocation(Document document, Location location);

  public Element visitEdge(Document document, Edge edge);

  public Element visitTimedAutomaton(Document document, TimedAutomaton automaton);

  public Element visitTimedAutomatonConfig(Document document, TimedAutomatonConfig config);
}
