/*
 * Keeps one shared instance, built when the class loads, whose constructor creates the four
 * element algorithms a single time: automaton, configuration, location and edge. Each getter
 * returns its stored final field, so every caller of getInstance gets the same four objects. None
 * of them is null, so a visitor using this factory always finds an algorithm.
 */
package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMElementIOAlgo;

public class TimedAutomatonXMLAlgoFactory implements TimedAutomatonDOMAlgoFactory {

	private static final TimedAutomatonDOMAlgoFactory instance = new TimedAutomatonXMLAlgoFactory();

	public static TimedAutomatonDOMAlgoFactory getInstance(){
		return instance;
	}

	private final TimedAutomatonDOMElementIOAlgo algoAutomaton;

	private final TimedAutomatonDOMElementIOAlgo algoConfig;

	private final TimedAutomatonDOMElementIOAlgo algoLocation;

	private final TimedAutomatonDOMElementIOAlgo algoEdge;

	/**
	 * Default constructor.
	 */
	protected TimedAutomatonXMLAlgoFactory() {
		super();
		// Built once here and never replaced, so any state these algorithms hold is shared by all
		// users of the instance.
		algoAutomaton = new IOAlgoAutomaton();
		algoConfig = new IOAlgoConfig();
		algoLocation = new IOAlgoLocation();
		algoEdge = new IOAlgoEdge();
	}

	@Override
	public TimedAutomatonDOMElementIOAlgo getAlgoAutomaton() {
		return algoAutomaton;
	}

	@Override
	public TimedAutomatonDOMElementIOAlgo getAlgoConfig() {
		return algoConfig;
	}

	@Override
	public TimedAutomatonDOMElementIOAlgo getAlgoEdge() {
		return algoEdge;
	}

	@Override
	public TimedAutomatonDOMElementIOAlgo getAlgoLocation() {
		return algoLocation;
	}

}
