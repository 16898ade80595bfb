package fr.quabemex.trophicnetwork.core.timedautomaton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Entry point of the visitor: each element passes itself to the matching visit method, which
 * builds its DOM element.
 */
public interface TimedAutomatonDOMElement {
  
  /**
   * Allow DOM parsing for TimedAutomatonManager.
   * @param doc Document the DOM Document.
   * @param tav TimedAutomatonDOMVisitor the DOM tree Builder.
   * @return Element the Element representing the object.
   */
  public Element accept(Document doc, TimedAutomatonDOMVisitor tav);

}
