package fr.quabemex.trophicnetwork.ctrl.util.impl;

import fr.quabemex.trophicnetwork.ctrl.util.Range;

/**
 * Basic implementation of a Range
 * 
 * 
 * @param <T> the type of data stored in the range
 */
public class RangeImpl<T> implements Range<T> {

	private final T minValue;
	private final T maxValue;
	private final T[] sortedValues;

	/**
	 * Constructor
	 * 
	 * The range is bounded by the given values
	 * 
	 * This constructor should be called if the what to store is ordered
	 * numerical values
	 * 
	 * @param min the minimum value
	 * @param max the maximum value
	 */
	public RangeImpl(T min, T max) {
		this.minValue = min;
		this.maxValue = max;
		// A null value list marks a min/max range; getAllValues then returns null.
		sortedValues = null;
	}

	/**
	 * Constructor
	 * 
	 * The range is based on the fixed array of values
	 * 
	 * The what to store must be a fixed range of values
	 * 
	 * @param values the fixed array of values
	 */
	public RangeImpl(T[] values) {
		if (values == null) {
			throw new IllegalArgumentException();
		}
		// Values must already be sorted ascending: the bounds are taken from the first and last
		// elements, and the array is kept as given, not copied or checked.
		this.sortedValues = values;
		// An empty array throws ArrayIndexOutOfBoundsException here, since only null is rejected
		// above.
		minValue = values[0];
		maxValue = values[values.length - 1];
	}

	@Override
	public T getMaxValue() {
		return maxValue;
	}

	@Override
	public T getMinValue() {
		return minValue;
	}

	@Override
	public T[] getAllValues() {
		return sortedValues;
	}

}
