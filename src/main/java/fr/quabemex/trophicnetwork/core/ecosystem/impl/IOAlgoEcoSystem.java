package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMElement;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Lecture/Ecriture d'un fichier XML correspondant à un ecosystem
 */
public class IOAlgoEcoSystem implements EcoSystemDOMElementIOAlgo {
	
	// balise pour le nom de l'écosystème lu dans un fichier XML
	private final static String TAG_NAME = "name";

	// balise pour le commentaire lu dans un fichier XML
	private final static String TAG_COMMENT = "comment";

	// balise pour la durée lu dans un fichier XML
	private final static String TAG_TIMELIMIT = "timelimit";

	// balise pour la durée entre deux synthèse lu dans un fichier XML
	private final static String TAG_SYNTSTEP = "syntstep";

	// balise pour le regroupement des éléments lu dans un fichier XML
	private final static String TAG_REGROUP = "regroup";

	/**
	 * Constructeur vide
	 */
	public IOAlgoEcoSystem() {

	}

	/**
	 * Méthode qui permet d'écrire un écosystème dans un fichier XML
	 * 
	 * @param doc
	 *            le fichier XML
	 * @param visitor
	 *            le visiteur
	 * @param c
	 *            l'élément de l'écosystème du fichier XML à créer
	 * @return la balise XML créée, null sinon
	 */
	@Override
	public Element generate(final Document doc, final EcoSystemDOMVisitor visitor,
			final EcoSystemDOMElement c) {
		if (doc == null || c == null) {
			return null;
		}
		EcoSystem es = null;
		try {
			// Any element that is not an EcoSystem gives null instead of an exception.
			es = (EcoSystem) c;
		} catch (ClassCastException e) {
			return null;
		}

		// balise de l'écosystème
		Element eleEC = doc.createElement("ecosystem");
		
		// contenu de la balise "name"
		final String name = es.getName();
		// An empty name or comment is not written at all, which parse accepts since both tags are
		// optional.
		if (name != null && name.length() != 0) {
			Element eleName = doc.createElement(TAG_NAME);
			Text textName = doc.createTextNode(name);
			eleName.appendChild(textName);
			eleEC.appendChild(eleName);
		}
		
		// contenu de la balise "comment"
		final String comment = es.getComment();
		if (comment != null && comment.length() != 0) {
			Element eleComm = doc.createElement(TAG_COMMENT);
			Text textComm = doc.createTextNode(comment);
			eleComm.appendChild(textComm);
			eleEC.appendChild(eleComm);
		}

		// contenu de la balise "syntstep"
		Element eleST = doc.createElement(TAG_SYNTSTEP);
		// The three integers are always written, in the order syntstep, timelimit, regroup, the
		// exact order parse requires.
		Text textST = doc.createTextNode(Integer.toString(es.getSyntStep()));
		eleST.appendChild(textST);
		eleEC.appendChild(eleST);
		
		// contenu de la balise "timelimit"
		Element eleTL = doc.createElement(TAG_TIMELIMIT);
		Text textTL = doc.createTextNode(Integer.toString(es.getTimeLimit()));
		eleTL.appendChild(textTL);
		eleEC.appendChild(eleTL);
		
		// contenu de la balise "regroup"
		Element eleRG = doc.createElement(TAG_REGROUP);
		Text textRG = doc.createTextNode(Integer.toString(es.getRegroup()));
		eleRG.appendChild(textRG);
		eleEC.appendChild(eleRG);
		
		// les espèces
		for (Species s : es.getSpecies()) {
			Element eleSpecies = s.accept(doc, visitor);
			// One child that cannot be generated drops the whole ecosystem element rather than
			// writing a partial file.
			if (eleSpecies == null) {
				return null;
			}
			eleEC.appendChild(eleSpecies);
		}
		
		// les forces externes
		for (ExternalForce ef : es.getExternalForce()) {
			Element eleEF = ef.accept(doc, visitor);
			if (eleEF == null) {
				return null;
			}
			eleEC.appendChild(eleEF);
		}
		
		// les relations inter-spécifiques
		for (PreyPredator pp : es.getPreyPred()) {
			Element elePP = pp.accept(doc, visitor);
			if (elePP == null) {
				return null;
			}
			eleEC.appendChild(elePP);
		}

		return eleEC;
	}

	/**
	 * Méthode qui permet de lire une balise XML et de construire l'écosystème
	 * qu'elle contient
	 * 
	 * @param node
	 *            la balise XML
	 * @param speciesMap
	 *            les éléments de l'écosystème (remplacée par une nouvelle
	 *            table)
	 * @param domFactory
	 *            la factory
	 * @param ecoFactory
	 *            la factory des objets de l'écosystème
	 * @return l'écosystème lu, null sinon
	 */
	@Override
	public EcoSystem parse(final Node node, Map<String, SpeciesBase> speciesMap,
			EcoSystemDOMAlgoFactory domFactory,
			final EcoSystemFactory ecoFactory) {
		if (node == null || !"ecosystem".equals(node.getNodeName())) {
			return null;
		}
		// The caller's map is never filled: the parameter is rebound to a fresh table, so only
		// this parse sees the ids registered below, and the caller keeps whatever it passed.
		speciesMap = new ListMap<String, SpeciesBase>(10);
		EcoSystem es = ecoFactory.newEcoSystem();
		NodeList nodeList = node.getChildNodes();

		int currentNodeIndex = 0;
		Node currentNode;
		
		// le nom de l'écosystème (facultatif)
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode != null && TAG_NAME.equals(currentNode.getNodeName())) {
			if (currentNode.hasChildNodes()) {
				final Node textNode = IOAlgoUtilities
						.findTextNode(currentNode);
				if (textNode != null) {
					final String name = textNode.getNodeValue();
					if (name != null) {
						es.setName(name);
					}
				}
			}
			// The cursor advances past an empty name element too.
			currentNode = nodeList.item(currentNodeIndex++);
		}

		// le commentaire (facultatif)
		if (currentNode != null
				&& TAG_COMMENT.equals(currentNode.getNodeName())) {
			if (currentNode.hasChildNodes()) {
				final Node textNode = IOAlgoUtilities
						.findTextNode(currentNode);
				if (textNode != null) {
					final String comment = textNode.getNodeValue();
					if (comment != null) {
						es.setComment(comment);
					}
				}
			}
			currentNode = nodeList.item(currentNodeIndex++);
		}

		// la durée de la syntèse
		if (currentNode != null
				&& TAG_SYNTSTEP.equals(currentNode.getNodeName())) {
			final Node textNode = IOAlgoUtilities
					.findTextNode(currentNode);
			if (textNode != null) {
				try {
					es.setSyntStep(Integer.parseInt(textNode.getNodeValue()));
				} catch (Exception e) {
					return null;
				}
				currentNode = nodeList.item(currentNodeIndex++);
			} else {
				return null;
			}
		} else {
			// syntstep, timelimit and regroup are mandatory; a missing, empty or non-integer value
			// makes the whole parse return null.
			return null;
		}
		
		// la durée totale de simulation
		if (currentNode != null
				&& TAG_TIMELIMIT.equals(currentNode.getNodeName())) {
			final Node textNode = IOAlgoUtilities
					.findTextNode(currentNode);
			if (textNode != null) {
				try {
					es.setTimeLimit(Integer.parseInt(textNode.getNodeValue()));
				} catch (Exception e) {
					return null;
				}
				currentNode = nodeList.item(currentNodeIndex++);
			} else {
				return null;
			}
		} else {
			return null;
		}
		
		// le temps de regroupement des éléments
		if (currentNode != null
				&& TAG_REGROUP.equals(currentNode.getNodeName())) {
			final Node textNode = IOAlgoUtilities
					.findTextNode(currentNode);
			if (textNode != null) {
				try {
					es.setRegroup(Integer.parseInt(textNode.getNodeValue()));
				} catch (Exception e) {
					return null;
				}
				currentNode = nodeList.item(currentNodeIndex++);
			} else {
				return null;
			}
		} else {
			return null;
		}
		
		// les espèces
		while (currentNode != null
				&& "species".equals(currentNode.getNodeName())) {
			Species s = (Species) domFactory.getAlgoSpecies().parse(currentNode, speciesMap, domFactory, ecoFactory);
			// A rejected add, for example a duplicate, aborts the whole parse.
			if (!es.addSpecies(s)) {
				return null;
			}
			// Species are registered by id here so that later external forces and relations,
			// parsed with the same map, can refer to them; a relation naming an element that
			// appears later in the file cannot find it.
			speciesMap.put(s.getId(), s);
			currentNode = nodeList.item(currentNodeIndex++);
		}
		
		// les forces externes
		while (currentNode != null
				&& "externalforce".equals(currentNode.getNodeName())) {
			ExternalForce ef = (ExternalForce) domFactory.getAlgoExternalForce().parse(currentNode, speciesMap, domFactory, ecoFactory);
			if (!es.addExternalForce(ef)) {
				return null;
			}
			speciesMap.put(ef.getId(), ef);
			currentNode = nodeList.item(currentNodeIndex++);
		}
		
		// les relations inter-spécifiques
		while (currentNode != null
				&& "preypred".equals(currentNode.getNodeName())) {
			PreyPredator pp = (PreyPredator) domFactory.getAlgoPreyPredator().parse(currentNode, speciesMap, domFactory, ecoFactory);
			if (!es.addPreyPred(pp)) {
				return null;
			}
			currentNode = nodeList.item(currentNodeIndex++);
		}
		
		return es;
	}

}
