/*
 * Builds the DOM elements for the parts of an ecosystem by delegating each visit to the matching
 * algorithm from a factory. An EcoSystem's accept calls visitEcoSystem, which obtains the
 * ecosystem algorithm and calls its generate method. The visitor passes itself to generate along
 * with the document and the object. If the factory returns no algorithm for a kind, the visit
 * returns null instead of an element.
 */
package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;

import java.security.InvalidParameterException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Visitor implementation generating the XML elements of an ecosystem.
 * 
 */
public class EcoSystemXMLVisitor implements EcoSystemDOMVisitor {

	/**
	 * Source of the algorithm for each kind of element; it is required and fixed once the visitor
	 * is built.
	 */
	private final EcoSystemDOMAlgoFactory factory;

	public EcoSystemXMLVisitor(final EcoSystemDOMAlgoFactory factory) {
		// A null factory is rejected here, so the visit methods below can call the factory without
		// a null check.
		if (factory == null) {
			throw new InvalidParameterException(
					"Can not initiate visitor without factory.");
		}
		this.factory = factory;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor#
	 * visitEcoSystem
	 * (fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem)
	 */
	@Override
	public Element visitEcoSystem(final Document doc, final EcoSystem es) {
		final EcoSystemDOMElementIOAlgo algo = this.factory.getAlgoEcoSystem();
		// The factory is asked on each visit, so the algorithm used is whatever it currently
		// returns; a null algorithm yields a null element.
		return algo != null ? algo.generate(doc, this, es) : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor#
	 * visitExternalForce
	 * (fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce)
	 */
	@Override
	public Element visitExternalForce(final Document doc, final ExternalForce ef) {
		final EcoSystemDOMElementIOAlgo algo = this.factory
				.getAlgoExternalForce();
		// The force is passed to generate as it is, and the visitor is included with the document.
		return algo != null ? algo.generate(doc, this, ef) : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor#
	 * visitPreyPredator
	 * (fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator)
	 */
	@Override
	public Element visitPreyPredator(final Document doc, final PreyPredator pp) {
		final EcoSystemDOMElementIOAlgo algo = this.factory
				.getAlgoPreyPredator();
		// The couple is turned into an element the same way as the other kinds; a null algorithm
		// yields a null result.
		return algo != null ? algo.generate(doc, this, pp) : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor#
	 * visitSpecies
	 * (fr.quabemex.trophicnetwork.core.ecosystem.Species)
	 */
	@Override
	public Element visitSpecies(final Document doc, final Species s) {
		// Species are handled through the factory's species algorithm, with this visitor passed
		// along to generate.
		final EcoSystemDOMElementIOAlgo algo = this.factory.getAlgoSpecies();
		return algo != null ? algo.generate(doc, this, s) : null;
	}
}
