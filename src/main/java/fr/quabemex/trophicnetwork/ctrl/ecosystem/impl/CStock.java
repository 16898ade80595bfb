package fr.quabemex.trophicnetwork.ctrl.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.Stock;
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
 * Controller class of the Stock concept.
 * 
 * This class is an adapter of {@link Stock} that is the
 * concept stock of ecosystems. And this class add the following functionality:
 * <ul>
 * 	<li>
 * 		Attach to the Stock a presentation.
 * 	</li>
 * 	<li>
 * 		Allow the dynamic change of the background color of the presentation.
 * 	</li>
 * 	<li>
 * 		Specifies which properties of this concept are available to the users.
 * 	</li>
 * </ul>
 * 
 * Unless specified in the java doc, every method of this class just 
 * relies on the super class.
 * 
 */
public class CStock extends Stock implements CExternalForce {
	
	/**
	 * The presentation of Stock in screen.
	 */
	private PExternalForce presentation;
	
	/*
	 * Initializations of getProperties
	 */
	/**
	 * The type name of stock.
	 */
	private static final String PROPERTY_TYPE_VALUE = Translator.translate("Stock Properties");
	
	/**
	 * The inner name of the name property.
	 */
	private static final String PROPERTY_NAME = "Name";
	
	/**
	 * The displayed name of the name property.
	 */
	private static final String PROPERTY_NAME_DISPLAY = Translator.translate("Name");
	
	/**
	 * The inner name of the rate property.
	 */
	private static final String PROPERTY_QB = "Stock";
	
	/**
	 * The displayed name of the rate property.
	 */
	private static final String PROPERTY_QB_DISPLAY = Translator.translate("Stock");
	
	/**
	 * The inner name of the rate confidence interval property.
	 */
	private static final String PROPERTY_QB_CI = "F Confidence Interval";	
	
	/**
	 * The displayed name of the rate confidence interval property.
	 */
	private static final String PROPERTY_QB_CI_DISPLAY = "\u00B1";
	
	/**
	 * The inner name of the icon property.
	 */
	private static final String PROPERTY_ICON = "icon";
	
	/**
	 * The displayed name of the icon property.
	 */
	private static final String PROPERTY_ICON_DISPLAY = Translator.translate("Icon");
	
	/**
	 * The range of the rate property value.
	 */
	private static final Range<Double> qbRange = new RangeImpl<Double>(0D, Double.POSITIVE_INFINITY);
	
	/**
	 * The range of the rate confidence interval property value.
	 */
	@SuppressWarnings("boxing")
	private static final Range<Double> ciRange = new RangeImpl<Double>(0D, 5D);
	
	/*
	 * Constructors
	 */
	/**
	 * Initialize this stock.
	 * 
	 * @param name
	 * 			Name.
	 * @param factory
	 * 			Factory of the presentation that the stock will use.
	 */
	public CStock(String name,PEcoSystemFactory factory){
		// The name goes to the super class first, so the presentation built below already sees a
		// named stock.
		super(name);

		// With no factory the stock has no presentation; every presentation call in this class
		// checks for null for this reason.
		if(factory != null)
			presentation = factory.newPStock(this);
	}

	/**
	 * Each array in the list is one row of the property panel; the Stock value and its ± interval
	 * share one row.
	 */
	@Override
	public List<Property[]> getPropertiesForPropertyPanel() {
		// Row order is type, name, stock with interval, icon; setProperty matches on inner names,
		// not on position.
		List<Property[]> properties = new ArrayList<Property[]>();
		
		// type, fixed
		Property[] arrayType = new Property[] { new PropertyImpl("", "",
				new RangedDataImpl<String>(DataType.CONST_STRING, null,
						PROPERTY_TYPE_VALUE)) };
		// The type row has empty inner and display names, so setProperty never matches it.
		properties.add(arrayType);
		
		// name
		Property[] arrayName = new Property[] { new PropertyImpl(PROPERTY_NAME,
				PROPERTY_NAME_DISPLAY, new RangedDataImpl<String>(DataType.STRING,
						null, this.getName())) };
		properties.add(arrayName);
		
		// rate and its confidence interval
		Property[] arrayQB = new Property[] {
				new PropertyImpl(PROPERTY_QB, PROPERTY_QB_DISPLAY,
					new RangedDataImpl<Double>(DataType.PERCENTAGE,
							qbRange, Math.rint(-this.getConsRate() * 100000) / 1000)),
				new PropertyImpl(PROPERTY_QB_CI, PROPERTY_QB_CI_DISPLAY,
						new RangedDataImpl<Double>(DataType.PERCENTAGE, ciRange, this.getConsRateCI() * 100))};
		// The stored rate is negative and a fraction; the shown value is its negation as a
		// percentage, rounded to three decimals. A rate of -0.123456 gives rint(12345.6) / 1000 =
		// 12.346.
		properties.add(arrayQB);
		
		// icon
		Property[] arrayIcon = new Property[] { new PropertyImpl(PROPERTY_ICON,
				PROPERTY_ICON_DISPLAY, new RangedDataImpl<String>(
						DataType.ICON_CHOOSER, null, this.getIcon())) };
		properties.add(arrayIcon);
		return properties;
	}

	/**
	 * Rows here are name, icon, stock with interval, then an icon chooser.
	 */
	@Override
	public List<Property[]> getPropertiesForSyntheticPanel() {
		List<Property[]> properties = new ArrayList<Property[]>();
		// name
		Property[] arrayName = new Property[] { new PropertyImpl(PROPERTY_NAME,
				PROPERTY_NAME_DISPLAY, new RangedDataImpl<String>(DataType.STRING,
						null, this.getName())) };
		properties.add(arrayName);
		
		// icon
		Property[] arrayIcon = new Property[] { new PropertyImpl(PROPERTY_ICON,
				PROPERTY_ICON_DISPLAY, new RangedDataImpl<String>(
						DataType.ICON_DISPLAY, null, this.getIcon())) };
		properties.add(arrayIcon);

		// rates part
		Property[] arrayQB = new Property[] {
				new PropertyImpl(PROPERTY_QB, PROPERTY_QB_DISPLAY,
					new RangedDataImpl<Double>(DataType.PERCENTAGE,
							qbRange, Math.rint(-this.getConsRate() * 100000) / 1000)),
				new PropertyImpl(PROPERTY_QB_CI, PROPERTY_QB_CI_DISPLAY,
						new RangedDataImpl<Double>(DataType.PERCENTAGE, ciRange, this.getConsRateCI() * 100))};
		// Same sign and scale conversion as the property panel, so both panels show the same
		// number.
		properties.add(arrayQB);

		// icon chooser, since with icon above 
		// no data inside
		Property[] arrayIconChooser = new Property[] { new PropertyImpl(PROPERTY_ICON,
				PROPERTY_ICON_DISPLAY, new RangedDataImpl<String>(
						DataType.ICON_CHOOSER, null, null)) };
		// This chooser row carries no value; the icon itself is shown by the ICON_DISPLAY row
		// above.
		properties.add(arrayIconChooser);
		return properties;
	}

	/**
	 * Don't call for properties that are not setable.
	 */
	@Override
	public boolean setProperty(String property, Object value) {
		// Every branch returns false, whether or not the property was set.
		try {
			if(PROPERTY_NAME.equals(property)){
				this.setName((String)value);				
				return false;
			}

			if(PROPERTY_QB.equals(property)){
				// Inverse of the display conversion: a shown 12.346 is stored as -0.12346, so the
				// rounding done for display is not undone.
				this.setConsRate((Double) value/-100);
				return false;
			}
			if(PROPERTY_QB_CI.equals(property)){
				// The interval is shown multiplied by 100 and stored divided by 100.
				this.setConsRateCI((Double) value/100);
				return false;
			}
			
			// The icon is not set from here; changeIcon is the way to change it.
			if(PROPERTY_ICON.equals(property)){
				//icon is fixed
				return false;
			}
		}
		catch(ClassCastException e){
			// value of the wrong type: the property is left unchanged
		}
		// Reached for unknown property names and for values of the wrong type.
		return false;
	}

	@Override
	public PExternalForce getPresentation() {
		return presentation;
	}
	

	
	/**
	 * Builds a new list on each call, one display state per species state, keeping name and Q in
	 * the same order.
	 */
	@Override
	public List<CSpeciesState> getDisplayStates() {
		List<CSpeciesState> rval = new ArrayList<CSpeciesState>();
		for(SpeciesState s : this.getStates()){
			rval.add(new CSpeciesStateImpl(s.getName(),s.getQ()));
		}
			
		return rval;
	}

	/**
	 * Call the presentation to change the icon.
	 */
	@Override
	public void changeIcon(URL url) {
		// A stock built without a factory ignores icon changes.
		if(presentation != null)
			presentation.changeIcon(url);
	}

	/**
	 * Call the presentation to change the icon.
	 */
	@Override
	public void changeIcon(String filename) {
		// Same null guard as the URL version.
		if(presentation != null)
			presentation.changeIcon(filename);
	}

	@Override
	public void setName(String name){
		super.setName(name);
		// The tag is refreshed after every rename so the shown label follows the name.
		refreshTags();
	}
	
	/**
	 * Set the tag of presentation for ecosystem.
	 * This tag is the name of the stock.
	 */
	public void refreshTags(){
		if(presentation != null){
			// The tag is the name only when the stock belongs to an ecosystem that displays names;
			// otherwise it is cleared with null. The cast assumes the ecosystem is a CEcoSystem.
			if(ecosystem != null && ((CEcoSystem)ecosystem).displayName())
				presentation.changeTag(this.getName());
			else
				presentation.changeTag(null);						
		}
	}
	
	/**
	 * Just call presentation to change background color.
	 */
	@Override
	public void setGraphBackground(Color color) {
		// A null color is ignored, so the background is left as it was.
		if(presentation != null && color != null)
			presentation.setGraphBackground(color);
	}
	
	/**
	 * Update the presentation as well.
	 */
	@Override
	public void setX(int x) {
		super.setX(x);
		
		// Both coordinates are sent, so the presentation always gets the full current position.
		if(presentation != null)
			presentation.setPosition(getX(),getY());
	}
	
	/**
	 * Update the presentation as well.
	 */
	@Override
	public void setY(int y) {
		super.setY(y);
		
		// Same as setX: the whole position is pushed after one coordinate changes.
		if(presentation != null)
			presentation.setPosition(getX(),getY());
	}
	
	/**
	 * Control may control the position in presentation.
	 * So synchronize the coordinate in the entity if needed.
	 */
	public void updatePosition(){
		
		// Data flows the other way here, from the presentation into the model.
		if(presentation != null){
			Point p = presentation.getPosition();
			// super setters are used so that the presentation is not updated again with the
			// position it just gave.
			super.setX(p.x);
			super.setY(p.y);
		}
	}
}
