package fr.quabemex.trophicnetwork.ctrl.util;

/**
 * Bounds of a value. getAllValues is only meaningful for types whose values can be listed.
 */
public interface Range<T> {

	/**
	 * @return the minValue
	 */
	public T getMinValue();

	/**
	 * @return the maxValue
	 */
	public T getMaxValue();

	/**
	 * <p> Computes and returns an array containing all possible value from minimum to maximum (inclusive).
	 * Elements are ordered from minimum to maximum.
	 * @return all elements. Null if minimum and maximum were not set.
	 */
	public T[] getAllValues();
}
