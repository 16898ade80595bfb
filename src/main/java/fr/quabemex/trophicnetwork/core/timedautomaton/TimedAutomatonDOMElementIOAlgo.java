/*
 * Contract for turning one timed-automaton element into XML and back: generate builds an Element
 * with a visitor's help, and parse rebuilds the object from a node, using a location map, this
 * factory of algorithms and an object factory.
 */
package fr.quabemex.trophicnetwork.core.timedautomaton;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface TimedAutomatonDOMElementIOAlgo {
  
  public static final String TAG_CONFIG = "nta";
  public static final String TAG_AUTOMATON = "template";
  public static final String TAG_LOCATION = "location";
  public static final String TAG_EDGE = "transition";
  
  public Element generate(Document document, TimedAutomatonDOMVisitor visitor, TimedAutomatonDOMElement element);

  public TimedAutomatonDOMElement parse(Node node, Map<String, Location> locationMap,
                                        TimedAutomatonDOMAlgoFactory algoFactory, TimedAutomatonFactory generator);
}
