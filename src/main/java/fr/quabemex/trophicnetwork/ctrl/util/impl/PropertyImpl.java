package fr.quabemex.trophicnetwork.ctrl.util.impl;

import fr.quabemex.trophicnetwork.ctrl.util.Property;
import fr.quabemex.trophicnetwork.ctrl.util.RangedData;

/**
 * Basic implementation of the Property interface
 * 
 * 
 */
public class PropertyImpl implements Property {

	/**
	 * All three fields are stored as given; nulls are not rejected.
	 */
	private final String name;
	private final String display;
	private final RangedData<?> data;

	/**
	 * Constructor
	 * 
	 * @param name the property's name
	 * @param display the property's display name
	 * @param data the data
	 */
	public PropertyImpl(String name, String display, RangedData<?> data) {
		this.name = name;
		this.display = display;
		// The data is held by reference, so changes made through the RangedData are seen by
		// callers of getData.
		this.data = data;
	}

	@Override
	public RangedData<?> getData() {
		return data;
	}

	@Override
	public String getPropertyName() {
		return name;
	}

	@Override
	public String getDisplayName() {
		return display;
	}

}
