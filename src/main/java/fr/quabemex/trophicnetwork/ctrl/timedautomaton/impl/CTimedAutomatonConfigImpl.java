/*
 * Configuration controller that extends the core timed automaton configuration with an optional
 * PTimedAutomatonConfig view.
 */
package fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.impl.TimedAutomatonConfigImpl;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomatonConfig;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomatonConfig;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomatonFactory;

/**
 * The implementation for the configuration for the time automata based on
 * UPPAAL.
 * 
 * 
 */
public class CTimedAutomatonConfigImpl extends TimedAutomatonConfigImpl implements CTimedAutomatonConfig
{
	private PTimedAutomatonConfig presentation;

	/**
	 * With a null pFactory no view is created and getPresentation returns null.
	 */
	public CTimedAutomatonConfigImpl(PTimedAutomatonFactory pFactory)
	{
		if (pFactory != null)
		{
			presentation = pFactory.newPTimedAutomatonConfig(this);
		}
	}

	@Override
	public PTimedAutomatonConfig getPresentation()
	{
		return presentation;
	}
}
