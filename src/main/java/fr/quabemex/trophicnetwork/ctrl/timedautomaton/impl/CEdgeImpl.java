/*
 * Controller for one edge of a timed automaton: the select, guard, sync and update labels and the
 * nails are kept by the core EdgeImpl, and each change is copied onto an optional PEdge
 * presentation. The property panel reads the labels through getPropertiesForPropertyPanel and
 * writes them back through setProperty, which calls the overridden setters; each setter then calls
 * refresh to push all four labels to the view. Nails move both ways: addNail and clearNail update
 * the model and then the view, while refreshNails copies the view's points back into the model.
 */
package fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.EdgeImpl;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CEdge;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CLocation;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.util.DataType;
import fr.quabemex.trophicnetwork.ctrl.util.Property;
import fr.quabemex.trophicnetwork.ctrl.util.impl.PropertyImpl;
import fr.quabemex.trophicnetwork.ctrl.util.impl.RangeImpl;
import fr.quabemex.trophicnetwork.ctrl.util.impl.RangedDataImpl;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PEdge;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomatonFactory;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * The implementation for the edges of a timed automaton.
 * 
 * 
 */
public class CEdgeImpl extends EdgeImpl implements CEdge
{
	// List of properties
	private static final String PROPERTY_SELECT = "Select";
	private static final String PROPERTY_GUARD = "Guard";
	private static final String PROPERTY_SYNC = "Sync";
	private static final String PROPERTY_UPDATE = "Update";

	private PEdge presentation;
	private CTimedAutomaton automaton;

	/**
	 * The core edge is built first. A presentation is created only when pFactory is non-null, and
	 * in that case both from and to must be CLocation instances, or the cast throws
	 * ClassCastException.
	 */
	public CEdgeImpl(String id, String select, String guard, String sync, String update, Location from, Location to, PTimedAutomatonFactory pFactory)
		throws InvalidParameterException
	{
		super(id, select, guard, sync, update, from, to);
		if (pFactory != null)
		{
			presentation = pFactory.newPEdge(this, ((CLocation) from).getPresentation(), ((CLocation) to).getPresentation());
		}
	}

	public CEdgeImpl(Location from, Location to, PTimedAutomatonFactory pFactory) throws InvalidParameterException
	{
		this("", "", "", "", "", from, to, pFactory);
	}

	@Override
	public List<Property> getPropertiesForPropertyPanel()
	{
		List<Property> properties = new ArrayList<>();

		// The sync value is offered as a choice list from the owning automaton, so
		// setOwnedAutomaton must be called before this method or automaton is null when
		// dereferenced.
		Property select =
			new PropertyImpl(PROPERTY_SELECT, PROPERTY_SELECT, new RangedDataImpl<>(DataType.STRING, null, getSelect()));
		properties.add(select);
		Property guard = new PropertyImpl(PROPERTY_GUARD, PROPERTY_GUARD, new RangedDataImpl<>(DataType.STRING, null, getGuard()));
		properties.add(guard);
		Property sync =
			new PropertyImpl(PROPERTY_SYNC, PROPERTY_SYNC, new RangedDataImpl<>(DataType.STRING_LIST,
				new RangeImpl<String>(automaton.getAllPossibleSync()), getSync()));
		properties.add(sync);
		Property update =
			new PropertyImpl(PROPERTY_UPDATE, PROPERTY_UPDATE, new RangedDataImpl<>(DataType.STRING, null, getUpdate()));
		properties.add(update);

		return properties;
	}

	@Override
	public boolean setProperty(String name, Object value)
	{
		// Each value is cast before its setter runs, so a value of the wrong class leaves that
		// label unchanged and the exception is swallowed; an unknown name changes nothing.
		try
		{
			if (PROPERTY_SELECT.equals(name))
			{
				setSelect((String) value);
			}
			else if (PROPERTY_GUARD.equals(name))
			{
				setGuard((String) value);
			}
			else if (PROPERTY_SYNC.equals(name))
			{
				setSync((String) value);
			}
			else if (PROPERTY_UPDATE.equals(name))
			{
				setUpdate((String) value);
			}
		}
		catch (ClassCastException ccExp)
		{
			// If the cast failed there is an error
		}

		return false;
	}

	@Override
	public PEdge getPresentation()
	{
		return presentation;
	}

	@Override
	public void setOwnedAutomaton(CTimedAutomaton automaton)
	{
		this.automaton = automaton;
	}

	@Override
	public void addNail(Point p)
	{
		if (p != null)
		{
			super.addNail(p);
			if (presentation != null)
			{
				presentation.addNail(p);
			}
		}
	}

	@Override
	public void clearNail()
	{
		super.clearNail();
		if (presentation != null)
		{
			presentation.clearNails();
		}
	}

	@Override
	public void refreshNails()
	{
		if (presentation != null)
		{
			// The first and last points of the view's list are skipped, and only the inner ones
			// become nails; for example, four points at indices 0 to 3 yield nails from indices 1
			// and 2, and a list of two or fewer points leaves the edge with no nails. Coordinates
			// are truncated by the int cast, so 12.7 becomes 12. The super methods are called so
			// that the overridden ones do not write back to the view being read.
			List<Point2D> nails = presentation.getNails();
			if (nails != null)
			{
				super.clearNail();
				for (int index = 1; index < nails.size() - 1; index++)
				{
					Point2D p = nails.get(index);
					super.addNail(new Point((int) p.getX(), (int) p.getY()));
				}
			}
		}
	}

	@Override
	public void setGuard(String guard)
	{
		super.setGuard(guard);
		refresh();
	}

	@Override
	public void setSelect(String select)
	{
		super.setSelect(select);
		refresh();
	}

	@Override
	public void setSync(String sync)
	{
		super.setSync(sync);
		refresh();
	}

	@Override
	public void setUpdate(String update)
	{
		super.setUpdate(update);
		refresh();
	}

	/**
	 * Sends all four labels together in the fixed order select, guard, sync, update, whichever one
	 * changed.
	 */
	private void refresh()
	{
		if (presentation != null)
		{
			presentation.setLabels(new String[] { getSelect(), getGuard(), getSync(), getUpdate() });
		}
	}
}
