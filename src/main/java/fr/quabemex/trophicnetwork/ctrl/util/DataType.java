package fr.quabemex.trophicnetwork.ctrl.util;

/**
 * List the different types of data that can be displayed to the user
 *
 */
public enum DataType {
	/**
	 * Don't allow user to edit, for exemple an ID
	 */
	CONST_STRING,
	/**
	 * Display as a string (editable)
	 */
	STRING,
	/**
	 * Send a list of all available Strings
	 */
	STRING_LIST,
	/**
	 * A setting from SVT, all are editable by user
	 */
	SETTING,
	/**
	 * No comment given on what these two show or choose.
	 */
	ICON_DISPLAY,
	ICON_CHOOSER,
	/**
	 * Value is between 0 and 100 (%), inclusive
	 */
	PERCENTAGE,
	/**
	 * Values goes from 0 to some other value
	 */
	RANGED_DOUBLE,
	/**
	 * Integer counterpart of RANGED_DOUBLE.
	 */
	RANGED_INTEGER,
	/**
	 * The property can only be some values, but we don't know those in advance.
	 * Example : state of a species or compound
	 */
	ENUM,
	/**
	 * SVTSpecies States
	 */
	STATES
}
