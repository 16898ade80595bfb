/*
 * Turns edges, locations, timed automata and their configurations into DOM elements. For each kind
 * it asks the factory for the matching algorithm and hands it the document, the object and this
 * visitor, so the algorithm can call back into the visitor for the parts it contains. Each visit
 * returns null when the factory supplies no algorithm for that kind.
 */
package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMVisitor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TimedAutomatonVisitorUPPAAL implements TimedAutomatonDOMVisitor{

	private final TimedAutomatonDOMAlgoFactory factory;

	public TimedAutomatonVisitorUPPAAL(TimedAutomatonDOMAlgoFactory factory) throws IllegalArgumentException{
		super();
		// A null factory is refused here because every visit method dereferences it without a
		// check.
		if(factory == null){
			throw new IllegalArgumentException("Can not initiate without factory.");
		}
		this.factory = factory;
	}

	@Override
	public Element visitEdge(Document doc, Edge e) {
		TimedAutomatonDOMElementIOAlgo algo = factory.getAlgoEdge();
		if(algo != null){
			return algo.generate(doc, this, e);
		}
		// A null result means no element was generated, so callers must allow for it.
		return null;
	}

	@Override
	public Element visitLocation(Document doc, Location l) {
		TimedAutomatonDOMElementIOAlgo algo = factory.getAlgoLocation();
		if(algo != null){
			return algo.generate(doc, this, l);
		}
		return null;
	}

	@Override
	public Element visitTimedAutomaton(Document doc, TimedAutomaton automaton) {
		TimedAutomatonDOMElementIOAlgo algo = factory.getAlgoAutomaton();
		if(algo != null){
			return algo.generate(doc, this, automaton);
		}
		return null;
	}

	@Override
	public Element visitTimedAutomatonConfig(Document doc, TimedAutomatonConfig tac) {
		TimedAutomatonDOMElementIOAlgo algo = factory.getAlgoConfig();
		if(algo != null){
			return algo.generate(doc, this, tac);
		}
		return null;
	}

}
