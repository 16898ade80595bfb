package fr.quabemex.trophicnetwork.ctrl.util;

/**
 * <p>
 * Stores a value to be displayed to the user, and has to be in a specific
 * range. For example, Temperature is a double between -inf and +inf, and
 * percentage is an int between 0 and 100 (inclusive)
 * 
 *
 */
public interface RangedData<T> {

	/**
	 * Tells the display how to present and edit the value.
	 */
	public DataType getDataType();
	
	/**
	 * The bounds the current value has to fall within.
	 */
	public Range<T> getRange();
	
	public T getCurrentValue();
}
