/*
 * Controller for one location of a timed automaton: the core LocationImpl keeps the invariant,
 * type, color and coordinates, and every overridden setter copies the new state onto an optional
 * PLocation presentation. The property panel reads the invariant, type, color and an
 * initial-location button through getPropertiesForPropertyPanel, and writes them back through
 * setProperty. Colors cross between the panel's COLORS enum and java.awt.Color through two static
 * lookup tables. updatePosition pulls the view's position back into the model.
 */
package fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.LocationImpl;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CLocation;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.util.DataType;
import fr.quabemex.trophicnetwork.ctrl.util.Property;
import fr.quabemex.trophicnetwork.ctrl.util.impl.PropertyImpl;
import fr.quabemex.trophicnetwork.ctrl.util.impl.RangedDataImpl;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PLocation;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomatonFactory;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.Color;
import java.awt.Point;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The implementation for the locations of a timed automaton.
 * 
 * 
 */
public class CLocationImpl extends LocationImpl implements CLocation
{
	// List of properties
	private static final String PROPERTY_INVARIANT = "Invariant";
	private static final String PROPERTY_TYPE = "Type";
	private static final String PROPERTY_COLOR = "Color";
	private static final String PROPERTY_INIT = "Initial";
	private static final String PROPERTY_INIT_BUTTON_TEXT = "Set";

	private PLocation presentation;
	private CTimedAutomaton automaton;

	/**
	 * refresh runs after the presentation is created, so a new view shows the initial type and
	 * invariant straight away; with a null pFactory there is no view and refresh does nothing.
	 */
	public CLocationImpl(String id, String name, String invariant, Location.Type type, PTimedAutomatonFactory pFactory)
		throws InvalidParameterException
	{
		super(id, name, invariant, type);
		if (pFactory != null)
		{
			presentation = pFactory.newPLocation(this);
		}

		refresh();
	}

	public CLocationImpl(String id, PTimedAutomatonFactory pFactory) throws InvalidParameterException
	{
		this(id, "", "", Location.Type.NORMAL, pFactory);
	}

	@Override
	public List<Property> getPropertiesForPropertyPanel()
	{
		List<Property> properties = new ArrayList<>();

		Property invariant =
			new PropertyImpl(PROPERTY_INVARIANT, PROPERTY_INVARIANT, new RangedDataImpl<>(DataType.STRING, null, getInvariant()));
		properties.add(invariant);
		Property type =
			new PropertyImpl(PROPERTY_TYPE, PROPERTY_TYPE, new RangedDataImpl<>(DataType.ENUM, null, getType()));
		properties.add(type);
		// The stored Color is shown as its COLORS name, and a null or unlisted color appears as
		// Default.
		Property color =
			new PropertyImpl(PROPERTY_COLOR, PROPERTY_COLOR, new RangedDataImpl<>(DataType.ENUM, null, colorToEnum(getColor())));
		properties.add(color);
		Property init =
			new PropertyImpl(PROPERTY_INIT, PROPERTY_INIT, new RangedDataImpl<>(DataType.SETTING, null, PROPERTY_INIT_BUTTON_TEXT));
		properties.add(init);

		return properties;
	}

	@Override
	public boolean setProperty(String name, Object value)
	{
		// Each value is cast before its setter runs, so a value of the wrong class changes nothing
		// and the exception is swallowed. The Initial entry ignores its value and acts only once
		// an owning automaton has been set, asking that automaton to make this location its
		// initial one.
		try
		{
			if (PROPERTY_INVARIANT.equals(name))
			{
				setInvariant((String) value);
			}
			else if (PROPERTY_TYPE.equals(name))
			{
				setType((Location.Type) value);
			}
			else if (PROPERTY_COLOR.equals(name))
			{
				setColor(enumToColor((COLORS) value));
			}
			else if (PROPERTY_INIT.equals(name) && automaton != null)
			{
				automaton.setInitLocation(this);
			}
		}
		catch (ClassCastException ccExp)
		{
			// If the cast failed there is an error
		}
		return false;
	}

	@Override
	public PLocation getPresentation()
	{
		return presentation;
	}

	@Override
	public void setOwnedAutomaton(CTimedAutomaton automaton)
	{
		this.automaton = automaton;
	}

	@Override
	public void setColor(Color color)
	{
		super.setColor(color);
		if (presentation != null)
		{
			// The view receives the value read back through getColor, not the argument itself.
			presentation.setColor(getColor());
		}
	}

	@Override
	public void setInvariant(String invariant)
	{
		super.setInvariant(invariant);
		refresh();
	}

	@Override
	public void setInvariantPosition(Point p)
	{
		super.setInvariantPosition(p);
		refresh();
	}

	@Override
	public void setType(Location.Type type)
	{
		super.setType(type);
		refresh();
	}

	@Override
	public void setX(int x)
	{
		// Both coordinates are sent on every change, so the view's position always matches the
		// model after either setter.
		super.setX(x);
		if (presentation != null)
		{
			presentation.setPosition(getX(), getY());
		}
	}

	@Override
	public void setY(int y)
	{
		super.setY(y);
		if (presentation != null)
		{
			presentation.setPosition(getX(), getY());
		}
	}

	private void refresh()
	{
		if (presentation != null)
		{
			presentation.setType(getType());
			presentation.setLabels(getInvariant(), getInvariantPosition());
		}
	}

	@Override
	public void setIsInitLocation(boolean isInit)
	{
		if (presentation != null)
		{
			presentation.setInit(isInit);
		}
	}

	@Override
	public void updatePosition()
	{
		// The super setters are used so that the new coordinates are not sent back to the view
		// they were just read from.
		if (presentation != null)
		{
			Point position = presentation.getPosition();
			super.setX(position.x);
			super.setY(position.y);
		}
	}

	/**
	 * A static pair of lookup tables shared by every location; colorToName is the reverse of
	 * nameToColor. Default has no entry and is handled in the conversion methods instead.
	 */
	private final static Map<COLORS, Color> nameToColor = new ListMap<>();
	private final static Map<Color, COLORS> colorToName = new ListMap<>();

	static
	{
		nameToColor.put(COLORS.White, Color.WHITE);
		nameToColor.put(COLORS.LightGrey, Color.LIGHT_GRAY);
		nameToColor.put(COLORS.DarkGrey, Color.DARK_GRAY);
		nameToColor.put(COLORS.Black, Color.BLACK);
		nameToColor.put(COLORS.Blue, Color.BLUE);
		nameToColor.put(COLORS.Cyan, Color.CYAN);
		nameToColor.put(COLORS.Green, Color.GREEN);
		nameToColor.put(COLORS.Magenta, Color.MAGENTA);
		nameToColor.put(COLORS.Orange, Color.ORANGE);
		nameToColor.put(COLORS.Pink, Color.PINK);
		nameToColor.put(COLORS.Red, Color.RED);
		nameToColor.put(COLORS.Yellow, Color.YELLOW);

		for (COLORS c : nameToColor.keySet())
		{
			colorToName.put(nameToColor.get(c), c);
		}
	}

	private static Color enumToColor(COLORS color)
	{
		// Default and null both map to a null Color, for example COLORS.Red gives Color.RED while
		// COLORS.Default gives null.
		if (color == null || (color == COLORS.Default))
		{
			return null;
		}
		return nameToColor.get(color);
	}

	private static COLORS colorToEnum(Color color)
	{
		// Any color without a table entry falls back to Default; a color equal to Color.RED maps
		// to Red, while a custom color such as new Color(1, 2, 3) maps to Default.
		if (color == null)
		{
			return COLORS.Default;
		}
		COLORS c = colorToName.get(color);
		return c == null ? COLORS.Default : c;
	}
}
