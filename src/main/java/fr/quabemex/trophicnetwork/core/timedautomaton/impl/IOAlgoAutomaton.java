/*
 * Writes one automaton as a template element and reads it back. generate emits children in a fixed
 * order: name, parameter, declaration, each location, init, each transition; locations and
 * transitions are built by their own accept calls through the visitor. parse walks the child nodes
 * by position in that same order, so each section is read only if the next node has the expected
 * tag. Locations are parsed first and stored by id, so the init reference and the edge parser can
 * resolve them. In both directions, a failing child makes the whole result null.
 */
package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMElement;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMVisitor;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonFactory;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.Point;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class IOAlgoAutomaton implements TimedAutomatonDOMElementIOAlgo {

  /**
   * TAG for name elements.
   */
  private static final String TAG_NAME = "name";

  /**
   * TAG for x coordinate elements.
   */
  private static final String TAG_X = "x";

  /**
   * TAG for y coordinate elements.
   */
  private static final String TAG_Y = "y";

  /**
   * TAG for parameter elements.
   */
  private static final String TAG_PARAMETER = "parameter";
  
  /**
   * TAG for declaration elements.
   */
  private static final String TAG_DECLARATION = "declaration";
  
  /**
   * TAG for init elements.
   */
  private static final String TAG_INIT= "init";
  
  /**
   * TAG for ref elements.
   */
  private static final String TAG_REF = "ref";

  @Override
  public Element generate(Document document, TimedAutomatonDOMVisitor visitor, TimedAutomatonDOMElement element) {
    // Missing arguments give null rather than an exception.
    if (document == null || visitor == null || element == null) 
      return null;

    TimedAutomaton automaton = null;
    // Any element that is not a TimedAutomaton ends here with null, so a wrong algorithm choice
    // fails quietly.
    try {
      automaton = (TimedAutomaton) element;
    } catch (final ClassCastException e) {
      return null;
    }
    
    // <template>
    final Element eleAuto = document.createElement(TAG_AUTOMATON);
    
      // <name>
      final String name = automaton.getName();
      if (name != null && name.length() != 0) {
        final Element eleName = document.createElement(TAG_NAME);
        final Point namePosition = automaton.getNamePosition();
        // Coordinates are written only when the position is not (0,0): a name at (0,5) gets x="0"
        // y="5", while one at (0,0) gets no attributes, and parse defaults missing ones to 0, so
        // both read back the same.
        if (namePosition != null && (namePosition.x != 0 || namePosition.y != 0)) {
          eleName.setAttribute(TAG_X, Integer.toString(namePosition.x));
          eleName.setAttribute(TAG_Y, Integer.toString(namePosition.y));
        }
        final Text textName = document.createTextNode(name);
        eleName.appendChild(textName);
        eleAuto.appendChild(eleName);
      }
      
      // <parameter>
      final String param = automaton.getParameter();
      if (param != null && param.length() != 0) {
        final Element eleParam = document.createElement(TAG_PARAMETER);
        final Point parameterPosition = automaton.getParameterPosition();
        if (parameterPosition != null && (parameterPosition.x != 0 || parameterPosition.y != 0)) {
          eleParam.setAttribute(TAG_X, Integer.toString(parameterPosition.x));
          eleParam.setAttribute(TAG_Y, Integer.toString(parameterPosition.y));
        }
        final Text textParam = document.createTextNode(param);
        eleParam.appendChild(textParam);
        eleAuto.appendChild(eleParam);
      }
      
      // <declaration>
      final String dec = automaton.getDeclaration();
      // The declaration is written as plain text with no position attributes.
      if (dec != null && dec.length() != 0) {
        final Element eleDec = document.createElement(TAG_DECLARATION);
        final Text textDec = document.createTextNode(dec);
        eleDec.appendChild(textDec);
        eleAuto.appendChild(eleDec);
      }
      
      // <location>
      for (final Location l : automaton.getLocations()) {
        // Each location builds its own element through the visitor; one null result drops the
        // whole template.
        final Element eleLocation = l.accept(document, visitor);
        if (eleLocation == null)
          return null;
        eleAuto.appendChild(eleLocation);
      }
      
      // <init>
      if (automaton.getInitLocation() != null) {
        // The initial location is written as a reference to its id, so that id must match the one
        // the location's own element carries for parse to resolve it.
        final Element eleInit = document.createElement(TAG_INIT);
        eleInit.setAttribute(TAG_REF, automaton.getInitLocation().getId());
        eleAuto.appendChild(eleInit);
      }
      
      // <transition>
      for (final Edge e: automaton.getEdges()) {
        // Transitions come after the locations and the init element, the order parse expects.
        final Element eleEdge = e.accept(document, visitor);
        if (eleEdge == null)
          return null;
        eleAuto.appendChild(eleEdge);
      }
      
    // </template>
    return eleAuto;
  }

  @Override
  public TimedAutomatonDOMElement parse(Node node, Map<String, Location> locationMap, TimedAutomatonDOMAlgoFactory domFactory, TimedAutomatonFactory taFactory) {
    if (node == null || !node.hasChildNodes()) {
      return null;
    }

    TimedAutomaton automaton = null;
    // A fresh map is built here, so the ids it resolves are only those of locations read within
    // this template.
    locationMap = new ListMap<String, Location>();
    final NodeList nodeList = node.getChildNodes();

    int currentNodeIndex = 0;
    // The index always points to the next unread child, so each section consumes exactly one node
    // before the next check.
    Node currentNode = nodeList.item(currentNodeIndex++);
    
    // <name>
    if (currentNode == null || !TAG_NAME.equals(currentNode.getNodeName()) || !currentNode.hasChildNodes()) 
      return null;
    
    String name = null;

    // The name is required: no text node or a null value returns null before any automaton is
    // created.
    final Node textNode = IOAlgoUtilities.findTextNode(currentNode);
    if (textNode == null)
      return null;

    name = textNode.getNodeValue();
    if (name == null) 
      return null;

    automaton  = taFactory.newTimedAutomaton(name);

    // Each coordinate moves only its own axis, so a missing x or y stays 0; with x="12" and no y
    // the position becomes (12,0).
    final Point position = new Point();
    try {
      Node attrX = currentNode.getAttributes().getNamedItem(TAG_X);
      if (attrX != null) {
        final int x = Integer.parseInt(attrX.getNodeValue());
        position.move(x, position.y);
      } 
      Node attrY = currentNode.getAttributes().getNamedItem(TAG_Y);
      if (attrY != null) {
        final int y = Integer.parseInt(attrY.getNodeValue());
        position.move(position.x, y);
      }
    } catch (final Exception e) {
      return null;
    }

    automaton .setNamePosition(position);
    // Reaching here means the name was consumed; the next node may be a parameter, declaration,
    // location, init or transition.
    currentNode = nodeList.item(currentNodeIndex++);
    //</name>

    // <parameter>
    if (currentNode != null && TAG_PARAMETER.equals(currentNode.getNodeName()) 
                            && currentNode.hasChildNodes()) {
      // The parameter is optional: without a text node its text is left unset, but its position is
      // still read and the node still consumed.
      String parameter = null;
      
      final Node parameterTextNode = IOAlgoUtilities.findTextNode(currentNode);
      if (parameterTextNode != null) {
        parameter = parameterTextNode.getNodeValue();
        if (parameter != null) {
          automaton.setParameter(parameter);
        }
      }
      
      final Point parameterPosition = new Point();
      try {
        Node attrX = currentNode.getAttributes().getNamedItem(TAG_X);
        if (attrX != null) {
          final int x = Integer.parseInt(attrX.getNodeValue());
          parameterPosition.move(x, parameterPosition.y);
        }
       
        Node attrY = currentNode.getAttributes().getNamedItem(TAG_Y);
        if (attrY != null) {
          final int y = Integer.parseInt(attrY.getNodeValue());
          parameterPosition.move(parameterPosition.x, y);
        }
      } catch (final Exception e) {
        return null;
      }

      automaton.setParameterPosition(parameterPosition);
      currentNode = nodeList.item(currentNodeIndex++);
    }
    // </parameter>

    // <declaration>
    if (currentNode != null && TAG_DECLARATION.equals(currentNode.getNodeName()) 
                            && currentNode.hasChildNodes()) {
      // The declaration is optional and carries no position; the node is consumed even when no
      // text is found.
      String declaration = null;
      
      final Node declarationTextNode = IOAlgoUtilities.findTextNode(currentNode);
      if (declarationTextNode != null) {
        declaration = declarationTextNode.getNodeValue();
        if (declaration != null) {
          automaton.setDeclaration(declaration);
        }
      }
      
      currentNode = nodeList.item(currentNodeIndex++);
    }
    // </declaration>
    
    // <location>
    while (currentNode != null && TAG_LOCATION.equals(currentNode.getNodeName())) {
      // Each location is parsed by its own algorithm and rejected if the automaton refuses it,
      // which ends the parse with null.
      final Location location = (Location) domFactory.getAlgoLocation().parse(currentNode, locationMap, domFactory, taFactory);
      if (!automaton.addLocation(location))
        return null;
      // The location is stored under its id so the init reference and the transitions can find it.
      locationMap.put(location.getId(), location);
      currentNode = nodeList.item(currentNodeIndex++);
    }
    // </location>
    
    // <init>
    if (currentNode != null && TAG_INIT.equals(currentNode.getNodeName()) 
                            && currentNode.hasAttributes()) {
      // An unknown or missing ref leaves the init location unset but still consumes the node
      // rather than failing.
      final Node refNode = currentNode.getAttributes().getNamedItem(TAG_REF);
      if (refNode != null) {
        final String initID = refNode.getNodeValue();
        final Location initLocation = locationMap.get(initID);
        if (initLocation != null) {
          automaton.setInitLocation(initLocation);
        }
      }
      currentNode = nodeList.item(currentNodeIndex++);
    }
    // </init>
    
    // <transition>
    while (currentNode != null && TAG_EDGE.equals(currentNode.getNodeName())) {
      // Edges are parsed with the map filled by the location loop, so they must follow every
      // location they connect.
      final Edge edge = (Edge) domFactory.getAlgoEdge().parse(currentNode, locationMap, domFactory, taFactory);
      if (!automaton.addEdge(edge))
        return null;
      // The loop stops at the first node that is not a transition; anything after it is ignored.
      currentNode = nodeList.item(currentNodeIndex++);
    }
    // </transition>
  
    return automaton;
  }

}
