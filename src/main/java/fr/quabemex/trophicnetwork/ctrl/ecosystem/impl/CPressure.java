/*
 * Controller side of a pressure on the ecosystem. It supplies the rows for the property and
 * synthetic panels, writes edited capture values back into the model, and mirrors name, icon,
 * position and background into an optional presentation. The presentation comes from the factory
 * in the constructor and stays null without one, in which case each display update is skipped.
 * Capture and its confidence interval are stored as fractions and shown as percentages: multiplied
 * by 100 going out and divided by 100 coming in.
 */
package fr.quabemex.trophicnetwork.ctrl.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.Pressure;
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
 * Controller implementation of a {@link Pressure}, implementing {@link CExternalForce}.
 * 
 */
public class CPressure extends Pressure implements CExternalForce {
	// ------------------------------------------------------------------------------------------------------------------------
	// --- Attributes
	// ------------------------------------------------------------------------------------------------------------------------
	/**
	 * The presentation associated to this pressure.
	 */
	private PExternalForce presentation;
	/**
	 * Text for the constant header row of the property panel, translated when the class loads.
	 */
	private static final String PROPERTY_TYPE_VALUE = Translator
			.translate("Pressure Properties");
	/* Properties names */
	private static final String PROPERTY_NAME = "Name";
	private static final String PROPERTY_NAME_DISPLAY = Translator
			.translate("Name");
	/**
	 * setProperty matches on these untranslated keys; the display strings only label the rows.
	 */
	private static final String PROPERTY_QB = "Capture";
	private static final String PROPERTY_QB_DISPLAY = Translator.translate("Capture");
    private static final String PROPERTY_QB_CI = "F Confidence Interval";
    private static final String PROPERTY_QB_CI_DISPLAY = "±";	
	/**
	 * Key for a states row. The property panel shows this row with no value, and setProperty does
	 * not handle the key.
	 */
	private static final String PROPERTY_STATES = "States";
	private static final String PROPERTY_STATES_DISPLAY = Translator
			.translate("States");
	private static final String PROPERTY_ICON = "icon";
	private static final String PROPERTY_ICON_DISPLAY = Translator
			.translate("Icon");

	/* Ranges */
	private static final Range<Double> qbRange = new RangeImpl<Double>(
			Double.MIN_VALUE, Double.valueOf(100));
    /**
     * The capture bounds above start at Double.MIN_VALUE, the smallest positive double, so a
     * capture of zero is out of range, unlike a disturbance's mortality. The interval runs from 0
     * to 5 percent.
     */
    private static final Range<Double> ciRange = new RangeImpl<Double>(
            Double.valueOf(0), Double.valueOf(5));

	// ------------------------------------------------------------------------------------------------------------------------
	// --- Constructors
	// ------------------------------------------------------------------------------------------------------------------------
	/**
	 * Initializes a new pressure.
	 * @param name
	 *            the name of the pressure.
	 * @param factory
	 *            the presentation factory.
	 */
	public CPressure(final String name, final PEcoSystemFactory factory) {
		// A null factory leaves presentation null. getPresentation then returns null and the
		// display methods do nothing.
		super(name);
		if (factory != null) {
			presentation = factory.newPPressure(this);
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------
	// --- Actions
	// ------------------------------------------------------------------------------------------------------------------------

	@Override
	public List<Property[]> getPropertiesForPropertyPanel() {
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
		// Capture is shown rounded to three decimals. A rate of 0.0456789 gives rint(4567.89) =
		// 4568, and 4568 / 1000 = 4.568. The interval is only multiplied by 100.
		final Property[] arrayQB = {
				new PropertyImpl(PROPERTY_QB, PROPERTY_QB_DISPLAY, new RangedDataImpl<Double>(DataType.PERCENTAGE, qbRange, Math.rint(getConsRate() * 100000.0) / 1000.0)),
                new PropertyImpl(PROPERTY_QB_CI, PROPERTY_QB_CI_DISPLAY, new RangedDataImpl<Double>(DataType.PERCENTAGE, ciRange, getConsRateCI() * 100.0))    
		};
		properties.add(arrayQB);
		// This row carries a null value whatever states the pressure holds; getDisplayStates
		// returns those states separately.
		final Property[] arrayState = { new PropertyImpl(
				PROPERTY_STATES,
				PROPERTY_STATES_DISPLAY,
				new RangedDataImpl<List<SpeciesState>>(DataType.STATES, null,
						null)) };
		properties.add(arrayState);
		final Property[] arrayIcon = { new PropertyImpl(PROPERTY_ICON,
				PROPERTY_ICON_DISPLAY, new RangedDataImpl<>(
						DataType.ICON_CHOOSER, null, getIcon())) };
		properties.add(arrayIcon);
		return properties;
	}

	@Override
	public List<Property[]> getPropertiesForSyntheticPanel() {
		// Unlike the property panel there is no header row and no states row. The icon appears
		// under the same key twice: as a display of the current icon and as a chooser with no
		// preset value.
		final List<Property[]> properties = new ArrayList<Property[]>();
		final Property[] arrayName = { new PropertyImpl(PROPERTY_NAME,
				PROPERTY_NAME_DISPLAY,
				new RangedDataImpl<String>(DataType.STRING, null, getName())) };
		properties.add(arrayName);
		final Property[] arrayIcon = { new PropertyImpl(PROPERTY_ICON,
				PROPERTY_ICON_DISPLAY, new RangedDataImpl<>(
						DataType.ICON_DISPLAY, null, getIcon())) };
		properties.add(arrayIcon);
        final Property[] arrayQB = {
                new PropertyImpl(PROPERTY_QB, PROPERTY_QB_DISPLAY, new RangedDataImpl<Double>(DataType.PERCENTAGE, qbRange, Math.rint(getConsRate() * 100000.0) / 1000.0)),
                new PropertyImpl(PROPERTY_QB_CI, PROPERTY_QB_CI_DISPLAY, new RangedDataImpl<Double>(DataType.PERCENTAGE, ciRange, getConsRateCI() * 100.0))
        };
        properties.add(arrayQB);
		final Property[] arrayIconChooser = { new PropertyImpl(PROPERTY_ICON,
				PROPERTY_ICON_DISPLAY, new RangedDataImpl<String>(
						DataType.ICON_CHOOSER, null, null)) };
		properties.add(arrayIconChooser);
		return properties;
	}

	@Override
	public boolean setProperty(final String key, final Object value) {
		// Every branch falls through to return false. This covers unknown keys and values of the
		// wrong type, whose ClassCastException is swallowed without changing the model.
		try {
			if(PROPERTY_NAME.equals(key)) {
				setName((String) value);
			}
			else if(PROPERTY_QB.equals(key)) {
				// The panel percentage is stored as a fraction, so 4.568 becomes 0.04568.
				setConsRate((Double) value / 100.0);
			}
			else if(PROPERTY_QB_CI.equals(key)) {
                setConsRateCI((Double) value / 100.0);
            }
			else if(PROPERTY_ICON.equals(key)) {
			}
		} catch (final ClassCastException e) {}
		return false;
	}

	@Override
	public List<CSpeciesState> getDisplayStates() {
		final List<CSpeciesState> states = new ArrayList<CSpeciesState>();
		// A new list is built on each call, so adding or removing entries leaves the model's
		// states untouched. Each entry copies the state's name and q.
		for (final SpeciesState elem : getStates()) {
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
		// Tags are refreshed after a rename so the graph label matches the name.
		super.setName(name);
		refreshTags();
	}

	@Override
	public void refreshTags() {
        if (presentation != null) {
            // The name is shown as the tag only when the pressure is in an ecosystem whose
            // displayName flag is set. Otherwise null clears the tag. A set ecosystem must be a
            // CEcoSystem for the cast to work.
            if((ecosystem != null) && ((CEcoSystem) ecosystem).displayName()) {
                presentation.changeTag(getName());
            } else {
                presentation.changeTag(null);
            }
        }
	}

	@Override
	public void setGraphBackground(final Color background) {
		// A null background is ignored.
		if ((presentation != null) && (background != null)) {
			presentation.setGraphBackground(background);
		}
	}
	
    @Override
    public PExternalForce getPresentation() {
        return presentation;
    }
    
	@Override
	public void setX(final int newx) {
		// Both coordinates are sent after the model update, so the presentation always gets a full
		// position.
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
			// The super setters store the presentation's position without calling the overriding
			// setX and setY, which would send it straight back to the presentation.
			super.setX(pt.x);
			super.setY(pt.y);
		}
	}

}
