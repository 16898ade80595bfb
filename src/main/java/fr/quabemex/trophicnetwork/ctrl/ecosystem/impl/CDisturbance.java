/*
 * Wraps the core disturbance model for the controller layer. It builds the rows that the property
 * and synthetic panels show, turns edited panel values back into model fractions, and keeps an
 * optional presentation in step with name, icon, position and background. The presentation is made
 * once in the constructor from the given factory and stays null without one; every presentation
 * call is then skipped. Percentages go out as the model fraction times 100 and come back divided
 * by 100, so a model rate of 0.05 shows as 5.0 and an edit of 5.0 stores 0.05.
 */
package fr.quabemex.trophicnetwork.ctrl.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.Disturbance;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CExternalForce;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesState;
import fr.quabemex.trophicnetwork.ctrl.util.DataType;
import fr.quabemex.trophicnetwork.ctrl.util.Property;
import fr.quabemex.trophicnetwork.ctrl.util.Range;
import fr.quabemex.trophicnetwork.ctrl.util.impl.PropertyImpl;
import fr.quabemex.trophicnetwork.ctrl.util.impl.RangeImpl;
import fr.quabemex.trophicnetwork.ctrl.util.impl.RangedDataImpl;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystemFactory;
import fr.quabemex.trophicnetwork.gui.ecosystem.PExternalForce;

import java.awt.Color;
import java.awt.Point;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller implementation of a {@link Disturbance}, implementing {@link CExternalForce}.
 * 
 */
public class CDisturbance extends Disturbance implements CExternalForce {

	// ------------------------------------------------------------------------------------------------------------------------
	// --- Attributes
	// ------------------------------------------------------------------------------------------------------------------------
	/**
	 * The presentation associated to this disturbance.
	 */
	private PExternalForce presentation;
	/**
	 * Text for the constant header row of the property panel, translated once when the class
	 * loads.
	 */
	private static final String PROPERTY_TYPE_VALUE = Translator
			.translate("Disturbance Properties");
	/* Properties names */
	private static final String PROPERTY_NAME = "Name";
	private static final String PROPERTY_NAME_DISPLAY = Translator
			.translate("Name");
	/**
	 * setProperty matches on untranslated keys such as this one. The *_DISPLAY strings only label
	 * rows, so a changed key must also be changed in setProperty.
	 */
	private static final String PROPERTY_QB = "Mortality";
	private static final String PROPERTY_QB_DISPLAY = Translator.translate("Mortality");
	private static final String PROPERTY_QB_CI = "F Confidence Interval";
	private static final String PROPERTY_QB_CI_DISPLAY = "±";
	private static final String PROPERTY_HAPPENTYPE = "Type";
	private static final String PROPERTY_HAPPENTYPE_DISPLAY = Translator
			.translate("Type");
	private static final String PROPERTY_ICON = "icon";
	private static final String PROPERTY_ICON_DISPLAY = Translator
			.translate("Icon");

	/* Ranges */
	private static final Range<Double> qbRange = new RangeImpl<Double>(
			Double.valueOf(0), Double.valueOf(100));
	/**
	 * Bounds, in percent, for the confidence interval entry, from 0 to 5. The mortality bounds
	 * above run from 0 to 100, so a mortality of zero is within range.
	 */
	private static final Range<Double> ciRange = new RangeImpl<Double>(
			Double.valueOf(0), Double.valueOf(5));

	// ------------------------------------------------------------------------------------------------------------------------
	// --- Constructors
	// ------------------------------------------------------------------------------------------------------------------------
	/**
	 * Initializes a new disturbance.
	 * @param name
	 *            the name of the disturbance
	 * @param factory
	 *            the presentation factory
	 */
	public CDisturbance(final String name, final PEcoSystemFactory factory) {
		// Without a factory no presentation is made. getPresentation then returns null and the
		// display updates below do nothing.
		super(name);
		if (factory != null) {
			presentation = factory.newPDisturbance(this);
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------
	// --- Actions
	// ------------------------------------------------------------------------------------------------------------------------

	@Override
	public List<Property[]> getPropertiesForPropertyPanel() {
		// A fresh list is built on each call. Each array is one panel row, and the mortality row
		// pairs the value with its ± confidence interval.
		final List<Property[]> properties = new ArrayList<Property[]>();
		final Property[] arrayType = { new PropertyImpl(
				"",
				"",
				new RangedDataImpl<String>(DataType.CONST_STRING, null, PROPERTY_TYPE_VALUE)) };
		properties.add(arrayType);
		final Property[] arrayName = { new PropertyImpl(PROPERTY_NAME,
				PROPERTY_NAME_DISPLAY,
				new RangedDataImpl<String>(DataType.STRING, null, getName())) };
		properties.add(arrayName);
		// Mortality is shown as a percentage rounded to three decimals. A rate of 0.123456 gives
		// rint(12345.6) = 12346, and 12346 / 1000 = 12.346. The interval is only multiplied by 100
		// and is not rounded.
		final Property[] arrayQB = { new PropertyImpl(PROPERTY_QB, PROPERTY_QB_DISPLAY,
                new RangedDataImpl<Double>(DataType.PERCENTAGE, qbRange, Math.rint(getConsRate() * 100000.0) / 1000.0)),
				new PropertyImpl(PROPERTY_QB_CI, PROPERTY_QB_CI_DISPLAY,
	                new RangedDataImpl<Double>(DataType.PERCENTAGE, ciRange, getConsRateCI() * 100.0))};
		properties.add(arrayQB);
		final Property[] arrayHappenType = { new PropertyImpl(
				PROPERTY_HAPPENTYPE,
				PROPERTY_HAPPENTYPE_DISPLAY,
				new RangedDataImpl<ExternalForce.HappenType>(DataType.ENUM, null,
						getHappenType())) };
		properties.add(arrayHappenType);
		final Property[] arrayIcon = { new PropertyImpl(PROPERTY_ICON,
				PROPERTY_ICON_DISPLAY, new RangedDataImpl<>(
						DataType.ICON_CHOOSER, null, getIcon())) };
		properties.add(arrayIcon);
		return properties;
	}

	/**
	 * Holds the same data as the property panel without the header row. The icon appears twice
	 * under the same key: once as a display of the current icon and once as a chooser with no
	 * preset value.
	 */
	@Override
	public List<Property[]> getPropertiesForSyntheticPanel() {
		final List<Property[]> properties = new ArrayList<Property[]>();
		final Property[] arrayName = { new PropertyImpl(PROPERTY_NAME,
				PROPERTY_NAME_DISPLAY,
				new RangedDataImpl<String>(DataType.STRING, null, getName())) };
		properties.add(arrayName);
		final Property[] arrayIcon = { new PropertyImpl(PROPERTY_ICON,
				PROPERTY_ICON_DISPLAY, new RangedDataImpl<>(
						DataType.ICON_DISPLAY, null, getIcon())) };
		properties.add(arrayIcon);
		final Property[] arrayQB = { new PropertyImpl(PROPERTY_QB, PROPERTY_QB_DISPLAY,
                new RangedDataImpl<Double>(DataType.PERCENTAGE, qbRange, Math.rint(getConsRate() * 100000.0) / 1000.0)),
            new PropertyImpl(PROPERTY_QB_CI, PROPERTY_QB_CI_DISPLAY,
                new RangedDataImpl<Double>(DataType.PERCENTAGE, ciRange, getConsRateCI() * 100.0))};
		properties.add(arrayQB);
		final Property[] arrayHappenType = { new PropertyImpl(
				PROPERTY_HAPPENTYPE,
				PROPERTY_HAPPENTYPE_DISPLAY,
				new RangedDataImpl<ExternalForce.HappenType>(DataType.ENUM, null,
						getHappenType())) };
		properties.add(arrayHappenType);
		final Property[] arrayIconChooser = { new PropertyImpl(PROPERTY_ICON,
				PROPERTY_ICON_DISPLAY, new RangedDataImpl<URL>(
						DataType.ICON_CHOOSER, null, null)) };
		properties.add(arrayIconChooser);
		return properties;
	}

	@Override
	public boolean setProperty(final String key, final Object value) {
		// A value of the wrong type throws ClassCastException. It is swallowed, so the model stays
		// unchanged and false is returned.
		try {
			if(PROPERTY_NAME.equals(key)) {
				setName((String) value);
				return false;
			}
			else if(PROPERTY_QB.equals(key)) {
				// The panel percentage is turned back into a fraction, so 12.346 becomes 0.12346.
				// After a round trip through the panel the stored rate keeps the display rounding.
				setConsRate((Double) value / 100.0);
				return false;
			}
            else if(PROPERTY_QB_CI.equals(key)) {
                setConsRateCI((Double) value / 100.0);
                return false;
            }
			else if(PROPERTY_HAPPENTYPE.equals(key)) {
				setHappenType((ExternalForce.HappenType) value);
				// Only a change of happen type returns true. Every other key, matched or not,
				// returns false.
				return true;
			}
			else if(PROPERTY_ICON.equals(key)) {
                return false;
			}

		} catch (final ClassCastException e) {
		    // nothing
		}
		return false;
	}

	@Override
	public PExternalForce getPresentation() {
		return presentation;
	}

	@Override
	public List<CSpeciesState> getDisplayStates() {
		final List<CSpeciesState> states = new ArrayList<CSpeciesState>();
		for (final SpeciesState elem : getStates()) {
			// A new list is built on each call, so adding or removing entries leaves the model's
			// states untouched. Each entry copies only the state's name and q.
			states.add(new CSpeciesStateImpl(elem.getName(), elem.getQ()));
		}
		return states;
	}

	@Override
	public void changeIcon(final URL url) {
		if (presentation != null) {
			presentation.changeIcon(url);
		}
	}

	@Override
	public void changeIcon(final String filename) {
	    if (presentation != null) {
	        presentation.changeIcon(filename);
	    }
	}
	
	@Override
	public void setName(final String name) {
		// refreshTags runs after the rename so the graph label follows the new name.
		super.setName(name);
		refreshTags();
	}
	
	@Override
	public void refreshTags() {
        if (presentation != null) {
            // The name is shown as the tag only when the disturbance belongs to an ecosystem whose
            // displayName flag is set. Otherwise null clears the tag. A set ecosystem must be a
            // CEcoSystem for the cast to succeed.
            if((ecosystem != null) && ((CEcoSystem) ecosystem).displayName()) {
                presentation.changeTag(getName());
            } else {
                presentation.changeTag(null);
            }
        }	    
	}
	
	@Override
	public void setGraphBackground(final Color background) {
		// A null background is ignored and not passed on.
		if ((presentation != null) && (background != null)) {
			presentation.setGraphBackground(background);
		}
	}
	
	@Override
	public void setX(final int newx) {
		// The model is updated first and both coordinates are then pushed, so the presentation
		// gets the new x with the current y.
		super.setX(newx);
		if (presentation != null) {
			presentation.setPosition(getX(), getY());
		}
	}

	@Override
	public void setY(final int newy) {
		super.setY(newy);
		if (presentation != null) {
			presentation.setPosition(getX(), getY());
		}
	}

	@Override
	public void updatePosition() {
		if (presentation != null) {
			final Point pt = presentation.getPosition();
			// Copies the position from the presentation into the model. The super setters are used
			// so the value is not sent back to the presentation, as the overriding setX and setY
			// here would do.
			super.setX(pt.x);
			super.setY(pt.y);
		}
	}
}
