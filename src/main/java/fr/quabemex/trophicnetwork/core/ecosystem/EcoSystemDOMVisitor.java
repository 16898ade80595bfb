package fr.quabemex.trophicnetwork.core.ecosystem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface of visitor concept to visit visitable DOM element concerning the
 * EcoSystem
 * 
 */
public interface EcoSystemDOMVisitor {

    /**
     * Generate a DOM representation of the given ecosystem
     * 
     * @param document
     *            the given document used to create the new element
     * @param ecosystem
     *            the given ecosystem to visit
     * @return the generated element of the given ecosystem
     */
    Element visitEcoSystem(Document document, EcoSystem ecosystem);

    /**
     * Generate a DOM representation of the given species
     * 
     * @param document
     *            the given document used to create the new element
     * @param species
     *            the given species to visit
     * @return the generated element of the given species
     */
    Element visitSpecies(Document document, Species species);

    /**
     * Generate a DOM representation of the given external force
     * 
     * @param document
     *            the given document used to create the new element
     * @param externalForce
     *            the given external force to visit
     * @return the generated element of the given external force
     */
    Element visitExternalForce(Document document, ExternalForce externalForce);

    /**
     * Generate a DOM representation of the given prey predator
     * 
     * @param document
     *            the given document used to create the new element
     * @param preyPred
     *            the given prey predator
     * @return the generated element of the prey predator
     */
    Element visitPreyPredator(Document document, PreyPredator preyPred);
}
