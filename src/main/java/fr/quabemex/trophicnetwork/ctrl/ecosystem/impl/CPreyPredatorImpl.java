/*
 * Controller form of a predation link between a prey and a predator. It offers the diet rate as an
 * editable percentage in the panels, writes edits back as a fraction, and keeps a graph
 * presentation whose tag can show that rate. The presentation is built only when a factory is
 * given, from the presentations of the prey and the predator; without a factory it stays null.
 * Panel rows exist only when the predator is a Species. For any other predator both panel methods
 * return null.
 */
package fr.quabemex.trophicnetwork.ctrl.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.PreyPredatorImpl;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CPreyPredator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpecies;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesBase;
import fr.quabemex.trophicnetwork.ctrl.util.DataType;
import fr.quabemex.trophicnetwork.ctrl.util.Property;
import fr.quabemex.trophicnetwork.ctrl.util.Range;
import fr.quabemex.trophicnetwork.ctrl.util.impl.PropertyImpl;
import fr.quabemex.trophicnetwork.ctrl.util.impl.RangeImpl;
import fr.quabemex.trophicnetwork.ctrl.util.impl.RangedDataImpl;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystemFactory;
import fr.quabemex.trophicnetwork.gui.ecosystem.PPreyPredator;

import java.awt.Color;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * The implementation of the {@link CPreyPredator} interface.
 * 
 */
public class CPreyPredatorImpl extends PreyPredatorImpl implements CPreyPredator {
	/**
	 * The presentation associated to this predation.
	 */
	private PPreyPredator presentation;

	private static final String PROPERTY_TYPE_VALUE = Translator
			.translate("Predation Properties");
	/* Properties names */
	public static final String PROPERTY_RATE = "DC";
	/**
	 * The label is the same untranslated text as the key. setProperty matches on the public key
	 * above.
	 */
	private static final String PROPERTY_RATE_DISPLAY = "DC";

	/* Ranges */
	private static final Range<Double> rateRange = new RangeImpl<Double>(
			Double.MIN_VALUE, Double.valueOf(100));

	// ------------------------------------------------------------------------------------------------------------------------
	// --- Constructors
	// ------------------------------------------------------------------------------------------------------------------------
	/**
	 * Initializes a new predation.
	 * @param prey
	 *            the prey.
	 * @param predator
	 *            the predator.
	 * @param rate
	 *            the rate of consommation.
	 * @param factory
	 *            the presentation factory.
	 * @throws InvalidParameterException
	 *             if the given parameters are rejected.
	 */
	public CPreyPredatorImpl(final Species prey, final SpeciesBase predator, final double rate, final PEcoSystemFactory factory)
			throws InvalidParameterException {
		// The superclass may reject the arguments with InvalidParameterException before any
		// presentation exists. With a factory, prey and predator must be CSpecies and CSpeciesBase
		// instances, since both are cast to get their presentations.
		super(prey, predator, rate);
		if (factory != null) {
			presentation = factory.newPPreyPredator(this, ((CSpecies) prey).getPresentation(), ((CSpeciesBase) predator).getPresentation());
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------
	// --- Actions
	// ------------------------------------------------------------------------------------------------------------------------
	@Override
	public PPreyPredator getPresentation() {
		return presentation;
	}

	@Override
	public List<Property[]> getPropertiesForPropertyPanel() {
		if (getPredator() instanceof Species) {
			final List<Property[]> properties = new ArrayList<Property[]>();
			final Property[] arrayType = { new PropertyImpl(
					"",
					"",
					new RangedDataImpl<String>(DataType.CONST_STRING, null, PROPERTY_TYPE_VALUE)) };
			properties.add(arrayType);
			final Property[] arrayRate = { new PropertyImpl(PROPERTY_RATE,
					PROPERTY_RATE_DISPLAY, new RangedDataImpl<Double>(
							DataType.PERCENTAGE, rateRange, Math.rint(getRate() * 1000000.0) / 10000.0)) };
			properties.add(arrayRate);
			return properties;
		}
		return null;
	}

	@Override
	public List<Property[]> getPropertiesForSyntheticPanel() {
		// Returns a new list built the same way, so it is also null when the predator is not a
		// Species.
		return getPropertiesForPropertyPanel();
	}

	@Override
	public boolean setProperty(final String key, final Object value) {
		try {
			if(PROPERTY_RATE.equals(key)) {
				// The panel percentage becomes a fraction, so 12.3457 becomes 0.123457, and
				// setRate then refreshes the tag. Values of the wrong type are ignored, and false
				// is returned in every case.
				setRate((Double) value / 100.0);
			}

		} catch (final ClassCastException e) {}
		return false;
	}
	
	@Override
	public void setRate(final double rate) {
		super.setRate(rate);
		// The tag shows the rate, so it is rebuilt after every change.
		refreshTags();
	}
	
    @Override
    public void refreshTags() {
        if (presentation != null) {
            // The tag shows the rate with two decimals. A rate of 0.123456 gives rint(1234.56) =
            // 1235, which becomes 12.35 and is shown as 12.35%. The ecosystem is read only when
            // the predator is a Species. It must then be a set CEcoSystem, because it is cast
            // without a null check.
            if((getPredator() instanceof Species) && ((CEcoSystem) ecosystem).displayDC()) {
                presentation.changeTag(Double.toString(Math.rint(getRate() * 10000.0) / 100.0) + "%");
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
}
