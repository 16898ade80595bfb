/*
 * Couples a core species to an optional on-screen presentation and to the property panels that
 * edit it. The two getPropertiesFor methods build rows of Property objects from the current
 * species values. setProperty writes edited values back by matching each row's id. The overridden
 * name and position setters forward each change to the presentation, and updatePosition copies the
 * presentation's position back into the model. Confidence intervals are stored as fractions in the
 * model but shown and edited as percentages.
 */
package fr.quabemex.trophicnetwork.ctrl.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.SpeciesImpl;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpecies;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesState;
import fr.quabemex.trophicnetwork.ctrl.util.DataType;
import fr.quabemex.trophicnetwork.ctrl.util.Property;
import fr.quabemex.trophicnetwork.ctrl.util.Range;
import fr.quabemex.trophicnetwork.ctrl.util.impl.PropertyImpl;
import fr.quabemex.trophicnetwork.ctrl.util.impl.RangeImpl;
import fr.quabemex.trophicnetwork.ctrl.util.impl.RangedDataImpl;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystemFactory;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpecies;

import java.awt.Color;
import java.awt.Point;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class CSpeciesImpl extends SpeciesImpl implements CSpecies {

  /**
   * Null when the constructor got no factory; every method that uses it checks for null first.
   */
  private PSpecies presentation;
  
  /**
   * Display labels are translated once, when the class is loaded. The plain ids without _DISPLAY
   * are the untranslated keys that setProperty matches on.
   */
  private static final String PROPERTY_TYPE_VALUE = Translator.translate("Species Properties");
  private static final String PROPERTY_NAME = "Name";
  private static final String PROPERTY_NAME_DISPLAY = Translator.translate("Name");
  private static final String PROPERTY_BIOMASS = "Biomass";
  private static final String PROPERTY_BIOMASS_DISPLAY = Translator.translate("Biomass");
  private static final String PROPERTY_BIOMASS_CI = "Biomass confidence interval";
  private static final String PROPERTY_BIOMASS_CI_DISPLAY = "±";
  private static final String PROPERTY_PB = "P/B";
  private static final String PROPERTY_PB_DISPLAY = "P/B";
  private static final String PROPERTY_PB_CI = "P/B confidence interval";
  private static final String PROPERTY_PB_CI_DISPLAY = "±";
  private static final String PROPERTY_QB = "Q/B";
  private static final String PROPERTY_QB_DISPLAY = "Q/B";
  private static final String PROPERTY_QB_CI = "Q/B confidence interval";
  private static final String PROPERTY_QB_CI_DISPLAY = "±";
  private static final String PROPERTY_M0 = "M0";
  private static final String PROPERTY_M0_DISPLAY = "M0";
  
  private static final String PROPERTY_STATES = "Biomass states";
  private static final String PROPERTY_STATES_DISPLAY = Translator.translate("States");
  
  
  private static final String PROPERTY_ICON = "icon";
  private static final String PROPERTY_ICON_DISPLAY = Translator.translate("Icon");
  
  /**
   * Used both as the id and as the label of the library row, so the id that setProperty compares
   * against is the translated text itself.
   */
  private static final String PROPERTY_SAVE_MODEL = Translator.translate("Library");
  private static final String PROPERTY_SAVE_MODEL_TEXT = Translator.translate("Add to library");
  
  
  /**
   * The lower bound is Double.MIN_VALUE, the smallest positive double, so the range starts just
   * above zero and leaves out zero and negatives.
   */
  private static final Range<Double> positiveDouble = new RangeImpl<Double>(Double.MIN_VALUE,Double.MAX_VALUE);
  /**
   * Bounds the percentage shown for a confidence interval (0 to 5), not the fraction stored in the
   * model.
   */
  private static final Range<Double> ciRange = new RangeImpl<Double>(Double.valueOf(0.),Double.valueOf(5.));
  
  /**
   * With a null factory the presentation stays null, and every later call to the presentation is
   * skipped.
   */
  public CSpeciesImpl(String id, PEcoSystemFactory factory) throws InvalidParameterException {
    super(id);
    
    if (factory != null) {
      presentation = factory.newPSpecies(this);
    }
  }
  
  /**
   * Each array is one panel row. One-element rows hold a single field, and two-element rows pair a
   * value with its ± confidence interval. The first row has an empty id and label and only carries
   * the section title. The states row is given no value of its own.
   */
  public List<Property[]> getPropertiesForPropertyPanel() {
    List<Property[]> properties = new ArrayList<Property[]>();
    
    Property[] arrayType = new Property[1];
    arrayType[0] = new PropertyImpl("","",new RangedDataImpl<String>(DataType.CONST_STRING,null,PROPERTY_TYPE_VALUE));
    properties.add(arrayType);
    
    Property[] arrayName = new Property[1];
    arrayName[0] = new PropertyImpl(PROPERTY_NAME,PROPERTY_NAME_DISPLAY,new RangedDataImpl<String>(DataType.STRING,null,getName()));
    properties.add(arrayName);
    
    Property[] arrayBiomass = new Property[2];
    arrayBiomass[0] = new PropertyImpl(PROPERTY_BIOMASS,PROPERTY_BIOMASS_DISPLAY,new RangedDataImpl<Double>(DataType.RANGED_DOUBLE,positiveDouble,getBiomass()));
    // The stored CI is a fraction shown as a percentage, so 0.05 becomes 5.0. setProperty divides
    // by 100 on the way back.
    arrayBiomass[1] = new PropertyImpl(PROPERTY_BIOMASS_CI,PROPERTY_BIOMASS_CI_DISPLAY,
        new RangedDataImpl<Double>(DataType.PERCENTAGE,ciRange,getBiomassCI()*100.));
    properties.add(arrayBiomass);
    
    Property[] arrayPB = new Property[2];
    arrayPB[0] = new PropertyImpl(PROPERTY_PB,PROPERTY_PB_DISPLAY,new RangedDataImpl<Double>(DataType.RANGED_DOUBLE,positiveDouble,getProdRate()));
    arrayPB[1] = new PropertyImpl(PROPERTY_PB_CI,PROPERTY_PB_CI_DISPLAY,
        new RangedDataImpl<Double>(DataType.PERCENTAGE,ciRange,getProdRateCI()*100.));
    properties.add(arrayPB);
    
    Property[] arrayQB = new Property[2];
    arrayQB[0] = new PropertyImpl(PROPERTY_QB,PROPERTY_QB_DISPLAY,new RangedDataImpl<Double>(DataType.RANGED_DOUBLE,positiveDouble,getConsRate()));
    arrayQB[1] = new PropertyImpl(PROPERTY_QB_CI,PROPERTY_QB_CI_DISPLAY,
        new RangedDataImpl<Double>(DataType.PERCENTAGE,ciRange,getConsRateCI()*100.));
    properties.add(arrayQB);
    
    Property[] arrayM0 = new Property[1];
    // M0 is rounded to three decimals with Math.rint, which rounds ties to even: 0.12345 gives
    // 123.45, then 123, then 0.123. It is a constant string, and setProperty has no branch for it.
    arrayM0[0] = new PropertyImpl(PROPERTY_M0,PROPERTY_M0_DISPLAY,
        new RangedDataImpl<String>(DataType.CONST_STRING,null,Double.toString(Math.rint(getM0() *1000.)/1000.)));
    properties.add(arrayM0);
    
    
    Property[] arrayStates = new Property[1];
    arrayStates[0] = new PropertyImpl(PROPERTY_STATES,PROPERTY_STATES_DISPLAY,
        new RangedDataImpl<List<SpeciesState>>(DataType.STATES,null,null));
    properties.add(arrayStates);
    
    Property[] arrayIcon = new Property[1];
    arrayIcon[0] = new PropertyImpl(PROPERTY_ICON,PROPERTY_ICON_DISPLAY,
        new RangedDataImpl<String>(DataType.ICON_CHOOSER,null,getIcon()));
    properties.add(arrayIcon);
    
    // Setting row. When it is edited, setProperty receives the translated label as the id and asks
    // the ecosystem to save this species as a library model.
    Property[] arrayModel = new Property[1];
    arrayModel[0] = new PropertyImpl(PROPERTY_SAVE_MODEL,PROPERTY_SAVE_MODEL,
        new RangedDataImpl<String>(DataType.SETTING,null,PROPERTY_SAVE_MODEL_TEXT));
    properties.add(arrayModel);
    
    
    
    return properties;
  }

  /**
   * A shorter set than the property panel, with no title, states or library rows. The icon is
   * shown with ICON_DISPLAY, and an ICON_CHOOSER row with no value comes last.
   */
  public List<Property[]> getPropertiesForSyntheticPanel() {
    List<Property[]> properties = new ArrayList<Property[]>();
    
    Property[] arrayName = new Property[1];
    arrayName[0] = new PropertyImpl(PROPERTY_NAME,PROPERTY_NAME_DISPLAY,new RangedDataImpl<String>(DataType.STRING,null,getName()));
    properties.add(arrayName);
    
    Property[] arrayIcon = new Property[1];
    arrayIcon[0] = new PropertyImpl(PROPERTY_ICON,PROPERTY_ICON_DISPLAY,
        new RangedDataImpl<String>(DataType.ICON_DISPLAY,null,getIcon()));
    properties.add(arrayIcon);
    
    Property[] arrayBiomass = new Property[2];
    arrayBiomass[0] = new PropertyImpl(PROPERTY_BIOMASS,PROPERTY_BIOMASS_DISPLAY,new RangedDataImpl<Double>(DataType.RANGED_DOUBLE,positiveDouble,getBiomass()));
    arrayBiomass[1] = new PropertyImpl(PROPERTY_BIOMASS_CI,PROPERTY_BIOMASS_CI_DISPLAY,
        new RangedDataImpl<Double>(DataType.PERCENTAGE,ciRange,getBiomassCI()*100.));
    properties.add(arrayBiomass);
    
    Property[] arrayPB = new Property[2];
    arrayPB[0] = new PropertyImpl(PROPERTY_PB,PROPERTY_PB_DISPLAY,new RangedDataImpl<Double>(DataType.RANGED_DOUBLE,positiveDouble,getProdRate()));
    arrayPB[1] = new PropertyImpl(PROPERTY_PB_CI,PROPERTY_PB_CI_DISPLAY,
        new RangedDataImpl<Double>(DataType.PERCENTAGE,ciRange,getProdRateCI()*100.));
    properties.add(arrayPB);
    
    Property[] arrayQB = new Property[2];
    arrayQB[0] = new PropertyImpl(PROPERTY_QB,PROPERTY_QB_DISPLAY,new RangedDataImpl<Double>(DataType.RANGED_DOUBLE,positiveDouble,getConsRate()));
    arrayQB[1] = new PropertyImpl(PROPERTY_QB_CI,PROPERTY_QB_CI_DISPLAY,
        new RangedDataImpl<Double>(DataType.PERCENTAGE,ciRange,getConsRateCI()*100.));
    properties.add(arrayQB);
    
    Property[] arrayM0 = new Property[1];
    arrayM0[0] = new PropertyImpl(PROPERTY_M0,PROPERTY_M0_DISPLAY,
        new RangedDataImpl<String>(DataType.CONST_STRING,null,Double.toString(Math.rint(getM0() *1000.)/1000.)));
    properties.add(arrayM0);
    

    
    Property[] arrayIconChooser = new Property[1];
    arrayIconChooser[0] = new PropertyImpl(PROPERTY_ICON,PROPERTY_ICON_DISPLAY,
        new RangedDataImpl<String>(DataType.ICON_CHOOSER,null,null));
    properties.add(arrayIconChooser);
    
    
    return properties;
  }

  /**
   * Dispatches on the row id. CI values arrive as percentages and are divided by 100, so 2.5 is
   * stored as 0.025. An unknown id, or a value of the wrong class, changes nothing.
   */
  public boolean setProperty(String id, Object value) {
    try {
      if (PROPERTY_NAME.equals(id)) {
        setName((String)value);
      } else if (PROPERTY_BIOMASS.equals(id)) {
        setBiomass((Double)value);
      } else if (PROPERTY_BIOMASS_CI.equals(id)) {
        setBiomassCI((Double)value/100.);
      } else if (PROPERTY_PB.equals(id)) {
        setProdRate((Double)value);
      } else if (PROPERTY_PB_CI.equals(id)) {
        setProdRateCI((Double)value/100.);
      } else if (PROPERTY_QB.equals(id)) {
        setConsRate((Double)value);
      } else if (PROPERTY_QB_CI.equals(id)) {
        setConsRateCI((Double)value/100.);
      } else if (PROPERTY_SAVE_MODEL.equals(id)) {
        ((CEcoSystem)ecosystem).saveAsModel(this);
      } else if (PROPERTY_ICON.equals(id)) {
        //Do nothing
      } 
    } catch (ClassCastException e) {
      // values of the wrong type are ignored
    }
      
    // Returns false on every path, including after a value was set.
    return false;
  }

  public PSpecies getPresentation() {
    return presentation;
  }

  /**
   * Builds a new CSpeciesState for each state from its name and Q, so later changes to the
   * species' states do not show in the returned list.
   */
  public List<CSpeciesState> getDisplayStates() {
    List<SpeciesState> originalStates = getStates();
    List<CSpeciesState> ret = new ArrayList<CSpeciesState>();
    for (SpeciesState state : originalStates) {
      ret.add(new CSpeciesStateImpl(state.getName(),state.getQ()));
    }
    return ret;
  }

  public void changeIcon(URL url) {
    if (presentation != null) {
      presentation.changeIcon(url);
    }
  }
  
  public void changeIcon(String filename) {
    if (presentation != null) {
      presentation.changeIcon(filename);
    } 
  }
  
  
  /**
   * The tag is refreshed after renaming so the displayed label follows the new name.
   */
  public void setName(String newName) {
    super.setName(newName);
    refreshTags();
  }
  
  /**
   * The tag shows the name only when the species has an ecosystem whose displayName() is true;
   * otherwise it is cleared with null. The ecosystem is cast to CEcoSystem, so it must be of that
   * type.
   */
  public void refreshTags() {
    if (presentation != null) {
      if (ecosystem != null && ((CEcoSystem)ecosystem).displayName()) {
        presentation.changeTag(getName());
      } else {
        presentation.changeTag(null);
      }
    }
  }
  
  /**
   * A null colour is ignored, so the presentation keeps its current background.
   */
  public void setGraphBackground(Color graphBackground) {
    if (presentation != null && graphBackground != null) {
      presentation.setGraphBackground(graphBackground);
    }
  }
  
  /**
   * Sends both coordinates after each change, so calling setX and then setY moves the presentation
   * twice.
   */
  public void setX(int newX) {
    super.setX(newX);
    if (presentation != null) {
      presentation.setPosition(getX(), getY());
    }
  }
  
  public void setY(int newY) {
    super.setY(newY);
    if (presentation != null) {
      presentation.setPosition(getX(), getY());
    }
  }
  
  /**
   * Copies the position the other way, from the presentation into the model. It calls the
   * superclass setters so that the overridden setX and setY do not push the same point straight
   * back to the presentation.
   */
  public void updatePosition() {
    if (presentation != null) {
      Point p = presentation.getPosition();
      super.setX(p.x);
      super.setY(p.y);
    }
  }
  
  
}
