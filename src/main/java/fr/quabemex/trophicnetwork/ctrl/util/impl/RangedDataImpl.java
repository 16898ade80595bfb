package fr.quabemex.trophicnetwork.ctrl.util.impl;

import fr.quabemex.trophicnetwork.ctrl.util.DataType;
import fr.quabemex.trophicnetwork.ctrl.util.Range;
import fr.quabemex.trophicnetwork.ctrl.util.RangedData;

/**
 * Basic implementation of the RangedData interface
 * 
 * 
 * @param <T> the type of data stored in the RangedData
 * @see RangedData
 */
public class RangedDataImpl<T> implements RangedData<T> {

	private final DataType dataType;
	private final Range<T> range;
	/**
	 * The current value is not checked against the range, so it may lie outside it.
	 */
	private final T currentValue;

	/**
	 * Constructor
	 * 
	 * @param type the type of the data in the range: may be numerical, or
	 *            represent a fixed array of values
	 * @param range the range of data
	 * @param current_value the current value
	 */
	public RangedDataImpl(DataType type, Range<T> range, T current_value) {
		// Nothing here ties the type to the kind of range; a fixed-value type paired with a
		// min/max range is accepted.
		this.dataType = type;
		this.range = range;
		this.currentValue = current_value;
	}

	@Override
	public T getCurrentValue() {
		return currentValue;
	}

	@Override
	public DataType getDataType() {
		return dataType;
	}

	@Override
	public Range<T> getRange() {
		return range;
	}

}
