package fr.quabemex.trophicnetwork.ctrl.util;

/**
 * Represents a property related to a state or compound. Can be, for example, a
 * percentage of cereals or a ploughing technique. This does not contain the
 * value of the property, only enough information to be able to query this
 * information to the user
 * 
 *
 */
public interface Property {

	/**
	 * Gets the name of this property
	 * 
	 * @return the name of this property
	 */
	public String getPropertyName();

	/**
	 * Get a description of this property. This is useful when the property name
	 * doesn't give enough information to the user
	 * 
	 * @return a description of the property
	 */
	public String getDisplayName();

	/**
	 * Describes the type and allowed range of the property's value, as well as its current value.
	 */
	public RangedData<?> getData();
}
