package fr.quabemex.trophicnetwork.ctrl.ecosystem;

import fr.quabemex.trophicnetwork.ctrl.util.Property;

import java.awt.Color;
import java.util.List;

/**
 * Interface defining generic render operations for element of the ecosystem.
 */
public interface CCommon
{
  /**
   * Get a list of array of family of properties. Each element of a family is represented by an array. Every property is represented by an instance of the class {@link Property} encapsulated in the array.
   * @return a list of array of properties are defined for those elements.
   */
  List<Property[]> getPropertiesForPropertyPanel();
  
  /**
   * Get a list of array of family of properties. Each element of a family is represented by an array. Every property is represented by an instance of the class {@link Property} encapsulated in the array.
   * @return a list of array of properties are defined for those elements.
   */
  List<Property[]> getPropertiesForSyntheticPanel();
  
  /**
   * Modify a property of an element. 
   * @param keyProperty The identifier of the property.
   * @param value The new value of the property.
   * @return <code>true</code> if the operation succeeded, <code>false</code> if not.
   */
  boolean setProperty(String keyProperty, Object value);
  
  /**
   * Ask the element to update their tags.
   */
  void refreshTags();
  
  /**
   * Define the color for the background of the graph.
   * @param color the wanted color for the background of the graph.
   */
  void setGraphBackground(Color color);
} // interface CCommon
