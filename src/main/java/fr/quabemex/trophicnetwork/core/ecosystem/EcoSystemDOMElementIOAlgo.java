package fr.quabemex.trophicnetwork.core.ecosystem;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Interface of visitable DOM element algorithms according to a
 * EcoSystemDOMVisitor to generate and backward helper.
 * 
 */
public interface EcoSystemDOMElementIOAlgo {
	
	/** The header tag */
	public static final String TAG_ECOSYSTEM = "ecosystem";
	
	/** The tag Species */
	public static final String TAG_SPECIES = "species";
	/** The tag ExternalForce */
	public static final String TAG_EXTERNALFORCE = "externalforce";
	/** The tag PreyPredator */
	public static final String TAG_PREYPREDATOR = "preypred";

	/**
	 * Generate a DOM representation of a specific element according to the
	 * visitor
	 * 
	 * @param document
	 *            the document used to create the element (contextual factory)
	 * @param visitor
	 *            the visitor who generates the representation
	 * @param generated
	 *            the element to generate
	 * @return the generated element according to the given document and visitor
	 */
	Element generate(Document document, EcoSystemDOMVisitor visitor,
			EcoSystemDOMElement generated);

	/**
	 * Parse a DOM representation of a specific element
	 * 
	 * @param node
	 *            the node to parse
	 * @param speciesNamedMap
	 *            the species and external forces known by their identifier
	 * @param factory
	 *            the algorithm factory
	 * @param ecosystemFactory
	 *            the instance factory
	 * @return the parsed DOM element
	 */
	EcoSystemDOMElement parse(Node node, Map<String, SpeciesBase> speciesNamedMap, EcoSystemDOMAlgoFactory factory,
			EcoSystemFactory ecosystemFactory);
}
