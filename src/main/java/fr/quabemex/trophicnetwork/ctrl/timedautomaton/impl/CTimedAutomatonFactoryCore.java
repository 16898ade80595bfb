/*
 * Factory that builds the controller versions of timed automaton parts, so that each location,
 * edge, configuration and automaton created through the core factory interface is also tied to a
 * view. Every method passes the same PTimedAutomatonFactory along; when that factory is null, the
 * parts are built without presentations.
 */
package fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomatonFactory;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomatonFactory;

public class CTimedAutomatonFactoryCore implements CTimedAutomatonFactory
{
	/**
	 * May be null; it is passed to every object this factory builds, which then skip creating
	 * their views.
	 */
	private final PTimedAutomatonFactory pFactory;

	public CTimedAutomatonFactoryCore(PTimedAutomatonFactory pFactory)
	{
		this.pFactory = pFactory;
	}

	@Override
	public TimedAutomatonConfig newConfigAutomaton()
	{
		return new CTimedAutomatonConfigImpl(pFactory);
	}

	@Override
	public Edge newEdge(Location from, Location to)
	{
		// The edge constructor casts from and to to CLocation when pFactory is non-null, so both
		// locations should come from this factory.
		return new CEdgeImpl(from, to, pFactory);
	}

	@Override
	public Edge newEdge(String id, String select, String guard, String sync, String update, Location from, Location to)
	{
		return new CEdgeImpl(id, select, guard, sync, update, from, to, pFactory);
	}

	@Override
	public Location newLocation(String id)
	{
		return new CLocationImpl(id, pFactory);
	}

	@Override
	public Location newLocation(String id, String name, String invariant, Location.Type type)
	{
		return new CLocationImpl(id, name, invariant, type, pFactory);
	}

	@Override
	public TimedAutomaton newTimedAutomaton(String name)
	{
		// The automaton receives this factory along with pFactory.
		return new CTimedAutomatonImpl(name, this, pFactory);
	}
}
