/*
 * Converts an external force (pressure, disturbance or stock) to a DOM element and rebuilds one
 * from such an element, using the program's own tags rather than UPPAAL ones, except for the
 * embedded custom automaton. generate writes the id, type, x and y attributes, then the children
 * name, states, icon, happentype, programtype, schema, autoadaptatif, custom and f, in that order.
 * parse reads the children by position in that same order and returns null at the first mismatch,
 * so the two methods must change together. Private helpers handle the hex icon, the compressed
 * schema array and the adaptive constraints, which are tied to species found in the loaded species
 * map.
 */
package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMElement;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.SaveLoadAutomatonUPPAAL;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl.CTimedAutomatonFactoryCore;
import fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph.PTimedAutomatonFactoryJGraph;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Sauvegarde et modification d'une force externe.
 * 
 * <p>
 * Cet algorithme utilise des balises propres et non celles d'UPPAAL.
 * </p>
 * 
 * @see EcoSystemDOMElement
 * @see ExternalForce
 * @see EcoSystemDOMElementIOAlgo
 */
public class IOAlgoExternalForce implements EcoSystemDOMElementIOAlgo {

	/** Balise de l'ID. */
	private static final String TAG_ID = "id";

	/** Balise pour le type de force externe. */
	private static final String TAG_TYPE = "type";

	/** Balise de l'abscisse. */
	private static final String TAG_X = "x";

	/** Balise de l'ordonnée. */
	private static final String TAG_Y = "y";

	/** Balise des états. */
	private static final String TAG_STATES = "states";

	/** Balise d'un état. */
	private static final String TAG_STATE = "state";

	/** Balise pour l'état <code>q</code>. */
	private static final String TAG_Q = "q";

	/** Balise du nom. */
	private static final String TAG_NAME = "name";

	/** Balise de l'icone. */
	private static final String TAG_ICON = "icon";

	/** Balise de la méthode d'occurence. */
	private static final String TAG_HAPPENTYPE = "happentype";

	/** Balise de la méthode de programmation. */
	private static final String TAG_PROGRAMTYPE = "programtype";

	/** Balise du shéma d'exécution. */
	private static final String TAG_SCHEMA = "schema";

	/** Taille du tableau de schéma. */
	private static final String TAG_LENGTH = "length";

	/** Balise d'une étape de schéma. */
	private static final String TAG_TIMESTEP = "timestep";

	/** Balise du temps d'une étape de schéma. */
	private static final String TAG_TIME = "time";

	/** Balise de la fonction adaptative. */
	private static final String TAG_AUTOADAPTATIVE = "autoadaptatif";

	/** Balise de l'état de lancement avant contrainte. */
	private static final String TAG_STARTUP = "startupstateorder";

	/** Balise de liste de contraintes pour la fonction adaptative. */
	private static final String TAG_CONSTRAINTS = "constraints";

	/** Balise d'une contrainte pour la fonction adaptative. */
	private static final String TAG_CONSTRAINT = "constraint";

	/** Balise identifiant une espèce pour les contraintes adaptative. */
	private static final String TAG_SOURCE = "source";

	/** Balise définissant la date d'une contrainte adaptative. */
	private static final String TAG_WHEN = "when";

	/** Balise définissant la nouvelle valeur d'une contrainte adaptative. */
	private static final String TAG_TO = "to";

	/** Balise du modèle d'automate personnalisé. */
	private static final String TAG_CUSTOM = "custom";

	/** Balise de la consommation. */
	private static final String TAG_F = "f";

	/** Balise de la confiance de la consommation. */
	private static final String TAG_CI = "ci";

	/**
	 * Builds an "externalforce" element. Every child element is appended even when its content is
	 * empty, because parse expects each one at a fixed position.
	 */
	@Override
	public Element generate(final Document doc, final EcoSystemDOMVisitor visitor, final EcoSystemDOMElement c) {
		// A null document or element gives null rather than an exception.
		if (doc == null || c == null) {
			return null;
		}

		ExternalForce ef;
		// An element that is not an ExternalForce makes the cast fail, and null is returned
		// instead of throwing.
		try {
			ef = (ExternalForce) c;
		} catch (final ClassCastException e) {
			return null;
		}

		final Element eleEF = doc.createElement("externalforce");
		eleEF.setAttribute(TAG_ID, ef.getId());
		eleEF.setAttribute(TAG_TYPE, ef.getType().toString());
		eleEF.setAttribute(TAG_X, Integer.toString(ef.getX()));
		eleEF.setAttribute(TAG_Y, Integer.toString(ef.getY()));

		// nom
		final Element eleName = doc.createElement(TAG_NAME);
		final Text textName = doc.createTextNode(ef.getName());
		eleName.appendChild(textName);
		eleEF.appendChild(eleName);

		// états
		final Element eleStates = doc.createElement(TAG_STATES);
		// Each state is written as an empty state element carrying its q value and its name. parse
		// later tells the q == 1.0 state apart from the others.
		final List<SpeciesState> states = ef.getStates();
		for (final SpeciesState state : states) {
			final Element eleState = doc.createElement(TAG_STATE);
			eleState.setAttribute(TAG_Q, Double.toString(state.getQ()));
			eleState.setAttribute(TAG_NAME, state.getName());
			eleStates.appendChild(eleState);
		}
		eleEF.appendChild(eleStates);

		// icône
		final Element eleIcon = doc.createElement(TAG_ICON);
		// The icon string is stored as hex text so that any byte value survives the XML text node.
		final Text textIcon = doc.createTextNode(generateIcon(ef.getIcon()));
		eleIcon.appendChild(textIcon);
		eleEF.appendChild(eleIcon);

		// méthode d'occurence
		final Element eleHType = doc.createElement(TAG_HAPPENTYPE);
		final Text textHType = doc.createTextNode(ef.getHappenType().toString());
		eleHType.appendChild(textHType);
		eleEF.appendChild(eleHType);

		// méthode de programmation
		final Element elePType = doc.createElement(TAG_PROGRAMTYPE);
		final Text textPType = doc.createTextNode(ef.getProgramType().toString());
		elePType.appendChild(textPType);
		eleEF.appendChild(elePType);

		// schéma d'exécution
		final Element eleSche = doc.createElement(TAG_SCHEMA);
		// The schema is written compactly: only indices whose value differs from the previous
		// index become a timestep, with the index in "time" and the value as text. For example,
		// {3,3,5,5,5} gives length 5, then time 0 → 3 and time 2 → 5. parseIntArray fills the gaps
		// back in.
		final int[] schema = ef.getSchema();
		if (schema != null) {
			eleSche.setAttribute(TAG_LENGTH, Integer.toString(schema.length));
			// Starting one below schema[0] makes the first index always differ, so index 0 is
			// always written. An empty array writes no timestep.
			int lastValue = schema.length > 0 ? schema[0] - 1 : 0;
			for (int i = 0; i < schema.length; ++i) {
				if (schema[i] != lastValue) {
					final Element timestepNode = doc.createElement(TAG_TIMESTEP);
					timestepNode.setAttribute(TAG_TIME, Integer.toString(i));
					final Text textNodeValue = doc.createTextNode(Integer.toString(schema[i]));
					timestepNode.appendChild(textNodeValue);
					eleSche.appendChild(timestepNode);
					lastValue = schema[i];
				}
			}
		} else {
			// A null schema is saved as length 0. parseIntArray then rebuilds an empty array, not
			// null.
			eleSche.setAttribute(TAG_LENGTH, Integer.toString(0));
		}
		eleEF.appendChild(eleSche);

		// fonction adaptative
		final Element eleAuto = doc.createElement(TAG_AUTOADAPTATIVE);
		// The startup order attribute is always written. parse treats it as optional but rejects a
		// value that is not an integer.
		eleAuto.setAttribute(TAG_STARTUP, Integer.toString(ef.getStartupStateOrder()));
		final Map<Species, Map<Integer, Integer>> constraints = ef.getAdaptativeConstraints();
		if (constraints != null) {
			// Each species with a non-empty map becomes one constraints element keyed by the
			// species id. Each entry becomes a constraint with "when" and "to" attributes. Null or
			// empty maps are skipped, which parseConstraints relies on, since it rejects a
			// constraints element with no children.
			for (final Species s : constraints.keySet()) {
				final Map<Integer, Integer> constraint = constraints.get(s);
				if (constraint != null && constraint.size() > 0) {
					final Element eleConstraints = doc.createElement(TAG_CONSTRAINTS);
					eleConstraints.setAttribute(TAG_SOURCE, s.getId());
					for (final Integer when : constraint.keySet()) {
						final Element eleConstraint = doc.createElement(TAG_CONSTRAINT);
						eleConstraint.setAttribute(TAG_WHEN, when.toString());
						eleConstraint.setAttribute(TAG_TO, constraint.get(when).toString());
						eleConstraints.appendChild(eleConstraint);
					}
					eleAuto.appendChild(eleConstraints);
				}
			}
		}
		eleEF.appendChild(eleAuto);

		// modèle
		final Element eleCustom = doc.createElement(TAG_CUSTOM);
		// The custom element is always present. It holds the UPPAAL export only when an automaton
		// exists and the export succeeded.
		if (ef.getCustomAutomaton() != null) {
			final Element customAutomaton = SaveLoadAutomatonUPPAAL.exportAutomaton(doc, ef.getCustomAutomaton());
			if (customAutomaton != null) {
				eleCustom.appendChild(customAutomaton);
			}
		}
		eleEF.appendChild(eleCustom);

		// consommation
		final Element eleCons = doc.createElement(TAG_F);
		// The consumption rate goes in the text, and its confidence goes in the ci attribute.
		// parse requires both.
		eleCons.setAttribute(TAG_CI, Double.toString(ef.getConsRateCI()));
		final Text textCons = doc.createTextNode(Double.toString(ef.getConsRate()));
		eleCons.appendChild(textCons);
		eleEF.appendChild(eleCons);

		return eleEF;
	}

	/**
	 * Renvoie l'icone sous la forme d'une chaine afin qu'il puisse être écrit
	 * dans le fichier de sauvegarde.
	 * 
	 * @param icon icone de l'élément
	 * @return l'icône convertie en chaîne de caractères
	 */
	private String generateIcon(final String icon) {
		// Encodes each ISO-8859-1 byte as two lowercase hex digits. A null icon makes getBytes
		// throw, and that is turned into "".
		byte[] buffer;
		try {
			buffer = icon.getBytes("ISO-8859-1");
		} catch (final Exception e) {
			return "";
		}
		if (buffer == null) {
			return null;
		}
		final StringBuffer res = new StringBuffer();
		for (int i = 0; i < buffer.length; ++i) {
			// Adding 256 makes every byte give at least three hex digits, and the last two are
			// kept. Byte -1 gives 255, or "ff". Byte 10 gives 266, or "10a", which becomes "0a".
			String s = Integer.toString((int) buffer[i] + 256, 16);
			s = s.substring(s.length() - 2);
			res.append(s.toLowerCase());
		}
		return res.toString();
	}

	/**
	 * Rebuilds a force from an element written by generate. Any missing or malformed required part
	 * returns null and throws away the partly built force.
	 */
	@Override
	public EcoSystemDOMElement parse(final Node node, final Map<String, SpeciesBase> speciesMap, final EcoSystemDOMAlgoFactory domFactory, final EcoSystemFactory ecoFactory) {
		// récupération des attributs
		if (node == null) {
			return null;
		}
		Node attrNode = node.getAttributes().getNamedItem(TAG_ID);
		if (attrNode == null) {
			return null;
		}
		final String id = attrNode.getNodeValue();
		if (id == null || id.length() == 0) {
			return null;
		}
		attrNode = node.getAttributes().getNamedItem(TAG_TYPE);
		if (attrNode == null) {
			return null;
		}
		final String value = attrNode.getNodeValue();

		ExternalForce ef;
		// The type text is matched against the string form of each of the three types, and the
		// matching factory method creates the force with the id. Any other type gives null.
		if (ExternalForce.Type.PRESSURE.toString().equals(value)) {
			ef = ecoFactory.newPressure(id);
		} else if (ExternalForce.Type.DISTURBANCE.toString().equals(value)) {
			ef = ecoFactory.newDisturbance(id);
		} else if (ExternalForce.Type.STOCK.toString().equals(value)) {
			ef = ecoFactory.newStock(id);
		} else {
			return null;
		}
		attrNode = node.getAttributes().getNamedItem(TAG_X);
		if (attrNode == null) {
			return null;
		}
		// A non-integer or empty x or y aborts the load.
		try {
			final int x = Integer.parseInt(attrNode.getNodeValue());
			ef.setX(x);
		} catch (final Exception e) {
			return null;
		}
		attrNode = node.getAttributes().getNamedItem(TAG_Y);
		if (attrNode == null) {
			return null;
		}
		try {
			final int y = Integer.parseInt(attrNode.getNodeValue());
			ef.setY(y);
		} catch (final Exception e) {
			return null;
		}

		// Children are read strictly by index. Any extra node before a child, including a
		// whitespace text node, makes the following tag check fail.
		final NodeList nodeList = node.getChildNodes();
		int currentNodeIndex = 0;

		// récupération du nom
		Node currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null || !TAG_NAME.equals(currentNode.getNodeName())) {
			return null;
		}
		if (currentNode.hasChildNodes()) {
			final Node textNode = IOAlgoUtilities.findTextNode(currentNode);
			if (textNode != null) {
				final String name = textNode.getNodeValue();
				ef.setName(name);
			}
		}

		// récupération des états
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null || !TAG_STATES.equals(currentNode.getNodeName())) {
			return null;
		}
		if (!currentNode.hasChildNodes()) {
			return null;
		}
		// The force's states are cleared first so that the states from the file can be applied.
		ef.clearStates();
		final NodeList stateNodeList = currentNode.getChildNodes();
		int currentStateNodeIndex = 0;
		Node currentStateNode = stateNodeList.item(currentStateNodeIndex++);
		while (true) {
			if (currentStateNode == null) {
				// fin de *la* liste d'états
				break;
			}
			// Every child of states must be a state element with attributes. The list ends only
			// when item returns null past the last child.
			if (!TAG_STATE.equals(currentStateNode.getNodeName()) || !currentStateNode.hasAttributes()) {
				return null;
			}
			Node attrName = currentStateNode.getAttributes().getNamedItem(TAG_NAME);
			if (attrName == null) {
				return null;
			}
			final String name = attrName.getNodeValue();

			final Node attrQ = currentStateNode.getAttributes().getNamedItem(TAG_Q);
			if (attrQ == null) {
				return null;
			}
			double q;
			try {
				q = Double.parseDouble(attrQ.getNodeValue());
			} catch (final Exception e) {
				return null;
			}

			// A state with q exactly 1.0 renames the existing one through setStateName instead of
			// adding a new one. For a disturbance, every other q is ignored. For other types,
			// addState returning false aborts the load.
			if (q == 1.0) {
				ef.setStateName(name, q);
			} else {
				if (ef.getType() != ExternalForce.Type.DISTURBANCE) {
					if (!ef.addState(name, q)) {
						return null;
					}
				}
			}

			currentStateNode = stateNodeList.item(currentStateNodeIndex++);
		}

		// récupération de l'icône
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null || !TAG_ICON.equals(currentNode.getNodeName())) {
			return null;
		}
		if (currentNode.hasChildNodes()) {
			final Node textNode = IOAlgoUtilities.findTextNode(currentNode);
			if (textNode != null) {
				final String icon = textNode.getNodeValue();
				ef.setIcon(parseIcon(icon));
			}
		}

		// type d'occurence
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null || !TAG_HAPPENTYPE.equals(currentNode.getNodeName())) {
			return null;
		}
		if (!currentNode.hasChildNodes()) {
			return null;
		}
		final Node textNode = IOAlgoUtilities.findTextNode(currentNode);
		if (textNode == null) {
			return null;
		}
		final String happenTypeName = textNode.getNodeValue();
		if (ExternalForce.HappenType.PROGRAMMED.toString().equals(happenTypeName)) {
			ef.setHappenType(ExternalForce.HappenType.PROGRAMMED);
		} else if (ExternalForce.HappenType.EVENT.toString().equals(happenTypeName)) {
			ef.setHappenType(ExternalForce.HappenType.EVENT);
		} else {
			return null;
		}

		// type de programmation
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null || !TAG_PROGRAMTYPE.equals(currentNode.getNodeName())) {
			return null;
		}
		if (!currentNode.hasChildNodes()) {
			return null;
		}
		final Node programTypeNode = IOAlgoUtilities.findTextNode(currentNode);
		if (programTypeNode == null) {
			return null;
		}
		final String programTypeName = programTypeNode.getNodeValue();
		if (ExternalForce.ProgramType.SCHEMATIZED.toString().equals(programTypeName)) {
			ef.setProgramType(ExternalForce.ProgramType.SCHEMATIZED);
		} else if (ExternalForce.ProgramType.AUTO_ADAPTATIVE.toString().equals(programTypeName)) {
			ef.setProgramType(ExternalForce.ProgramType.AUTO_ADAPTATIVE);
		} else if (ExternalForce.ProgramType.CUSTOM.toString().equals(programTypeName)) {
			ef.setProgramType(ExternalForce.ProgramType.CUSTOM);
		} else {
			return null;
		}

		// schéma d'exécution
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null || !TAG_SCHEMA.equals(currentNode.getNodeName())) {
			return null;
		}
		// The result of parseIntArray goes to setSchema as it is, including null when the schema
		// data is malformed. It does not abort the load.
		ef.setSchema(parseIntArray(currentNode));

		// fonction adaptative
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null || !TAG_AUTOADAPTATIVE.equals(currentNode.getNodeName())) {
			return null;
		}
		// The autoadaptatif element must have at least one attribute, but the startup attribute
		// itself is optional.
		if (!currentNode.hasAttributes()) {
			return null;
		}
		final Node startupNode = currentNode.getAttributes().getNamedItem(TAG_STARTUP);
		if (startupNode != null) {
			try {
				ef.setStartupStateOrder(Integer.parseInt(startupNode.getNodeValue()));
			} catch (final NumberFormatException e) {
				return null;
			}
		}
		// As with the schema, a null result from parseConstraints is stored rather than aborting
		// the load.
		ef.setAdaptativeConstraints(parseConstraints(currentNode, speciesMap));

		// custom
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null || !TAG_CUSTOM.equals(currentNode.getNodeName())) {
			return null;
		}
		// gestion du modèle personnalisé
		Node automatonNode = null;
		final NodeList subNodeList = currentNode.getChildNodes();
		for (int index = 0; index < subNodeList.getLength(); ++index) {
			final Node subNode = subNodeList.item(index);
			if ("template".equals(subNode.getNodeName())) {
				automatonNode = subNode;
			}
		}
		if (automatonNode != null) {
			// The UPPAAL template is imported with a core factory wrapped around a JGraph factory.
			// A failed import leaves the force without a custom automaton but still loads it.
			final TimedAutomaton customAutomaton = SaveLoadAutomatonUPPAAL.importAutomaton(new CTimedAutomatonFactoryCore(new PTimedAutomatonFactoryJGraph()), automatonNode);
			if (customAutomaton != null) {
				ef.setCustomAutomaton(customAutomaton);
			}
		}

		// Consommation
		currentNode = nodeList.item(currentNodeIndex++);
		if (currentNode == null || !TAG_F.equals(currentNode.getNodeName())) {
			return null;
		}
		if (!currentNode.hasChildNodes()) {
			return null;
		}
		if (!currentNode.hasAttributes()) {
			return null;
		}
		attrNode = currentNode.getAttributes().getNamedItem(TAG_CI);
		if (attrNode == null) {
			return null;
		}
		try {
			final double consRateCI = Double.parseDouble(attrNode.getNodeValue());
			ef.setConsRateCI(consRateCI);
		} catch (final Exception e) {
			return null;
		}
		final Node consRateNode = IOAlgoUtilities.findTextNode(currentNode);
		if (consRateNode == null) {
			return null;
		}
		try {
			final double consRate = Double.parseDouble(consRateNode.getNodeValue());
			ef.setConsRate(consRate);
		} catch (final Exception e) {
			return null;
		}

		// félicité du résultat
		return ef;
	}

	/**
	 * Tente de charger un tableau où chaque indice est un pas de temps et
	 * chaque valeur la valeur associée à ce pas de temps.
	 * 
	 * @param arrayNode noeud contenant le tableau
	 * @return le tableau ou <code>null</code> si le fichier à une erreur
	 */
	private static int[] parseIntArray(final Node arrayNode) {
		// Rebuilds the full per-step array from the length attribute and the timestep children
		// written by generate. A missing or negative length, or a bad time or value, returns null.
		if (arrayNode == null) {
			return null;
		}
		Node attrNode = arrayNode.getAttributes().getNamedItem(TAG_LENGTH);
		if (attrNode == null) {
			return null;
		}
		int length;
		try {
			length = Integer.parseInt(attrNode.getNodeValue());
		} catch (final Exception e) {
			return null;
		}
		if (length < 0) {
			return null;
		}
		final int[] array = new int[length];
		final NodeList nodeList = arrayNode.getChildNodes();
		if (nodeList == null) {
			return array;
		}
		int currentNodeIndex = 0;
		// lastStep records the index of the previous timestep, so that the indices between it and
		// the next step can take the previous step's value.
		int lastStep = 0;
		int currentStep = 0;
		int currentValue = 0;
		Node stepNode = nodeList.item(currentNodeIndex++);
		// Reading stops at the first child that is not a timestep, or at a timestep with no text.
		// The steps read so far are kept.
		while (stepNode != null && TAG_TIMESTEP.equals(stepNode.getNodeName())) {
			if (!stepNode.hasChildNodes()) {
				break;
			}
			attrNode = stepNode.getAttributes().getNamedItem(TAG_TIME);
			if (attrNode == null) {
				return null;
			}
			try {
				currentStep = Integer.parseInt(attrNode.getNodeValue());
			} catch (final Exception e) {
				return null;
			}
			// A time at or beyond the declared length is rejected before writing to the array.
			if (currentStep >= length) {
				return null;
			}
			final Node textNode = IOAlgoUtilities.findTextNode(stepNode);
			if (textNode == null) {
				return null;
			}
			try {
				currentValue = Integer.parseInt(textNode.getNodeValue());
			} catch (final Exception e) {
				return null;
			}

			array[currentStep] = currentValue;
			// Fills the gap back to the previous step. With length 5 and steps (0→3),(2→5), index
			// 1 gets array[0], which is 3.
			for (int i = lastStep; i < currentStep; ++i) {
				array[i] = array[lastStep];
			}
			lastStep = currentStep;

			stepNode = nodeList.item(currentNodeIndex++);
		}
		// Extends the last value to the end. The example above becomes {3,3,5,5,5}. With no steps
		// at all, every slot stays 0.
		for (int i = lastStep; i < length; ++i) {
			array[i] = array[lastStep];
		}
		return array;
	}

	/**
	 * Tente de lire les contraintes adaptatives.
	 * 
	 * @param node noeud contenant les données
	 * @param speciesMap dictionnaire des espèces chargées
	 * @return une map d'espèces associés à des contraintes adaptatives ou
	 *         <code>null</code> si une erreur survient avec le fichier
	 */
	private static Map<Species, Map<Integer, Integer>> parseConstraints(final Node node, final Map<String, SpeciesBase> speciesMap) {
		// Reads each constraints child into a map from species to a when→to map. Any unexpected
		// child, unknown id or bad number makes the whole result null.
		if (node == null) {
			return null;
		}
		final Map<Species, Map<Integer, Integer>> constraints = new ListMap<Species, Map<Integer, Integer>>(1);

		final NodeList constraintsNodeList = node.getChildNodes();
		if (constraintsNodeList == null) {
			// aucune contrainte
			return constraints;
		}
		int constraintsIndex = 0;
		while (constraintsIndex < constraintsNodeList.getLength()) {
			final Node constraintsNode = constraintsNodeList.item(constraintsIndex);
			// Every child of the autoadaptatif node must be a constraints element, so any other
			// node type among the children, such as a whitespace text node, makes the result null.
			if (constraintsNode == null || !TAG_CONSTRAINTS.equals(constraintsNode.getNodeName())) {
				return null;
			}
			if (!constraintsNode.hasChildNodes() || !constraintsNode.hasAttributes()) {
				return null;
			}
			final Node attrID = constraintsNode.getAttributes().getNamedItem(TAG_SOURCE);
			if (attrID == null) {
				return null;
			}
			final String speciesID = attrID.getNodeValue();
			Species s = null;
			try {
				// The source id must map to an entry that is a Species. A plain SpeciesBase fails
				// the cast, and an unknown id gives null. Both reject the file.
				s = (Species) speciesMap.get(speciesID);
			} catch (final ClassCastException e) {
				return null;
			}
			if (s == null) {
				return null;
			}

			final NodeList constraintNodeList = constraintsNode.getChildNodes();
			if (constraintNodeList != null && constraintNodeList.getLength() > 0) {
				final Map<Integer, Integer> constraint = new ListMap<Integer, Integer>(1);
				int constraintIndex = 0;
				while (constraintIndex < constraintNodeList.getLength()) {
					final Node constraintNode = constraintNodeList.item(constraintIndex);
					// Each constraint child must carry attributes. Its when and to values are read
					// from the text child of each attribute node.
					if (constraintNode == null || !constraintNode.hasAttributes()) {
						return null;
					}

					// date
					final Node whenNode = constraintNode.getAttributes().getNamedItem(TAG_WHEN);
					String when = null;
					String to = null;
					if (whenNode == null || !whenNode.hasChildNodes()) {
						return null;
					}
					final Node textNode = IOAlgoUtilities.findTextNode(whenNode);
					if (textNode == null) {
						return null;
					}
					when = textNode.getNodeValue();

					// nouvelle valeur
					final Node toNode = constraintNode.getAttributes().getNamedItem(TAG_TO);
					if (toNode == null || !toNode.hasChildNodes()) {
						return null;
					}
					final Node toTextNode = IOAlgoUtilities.findTextNode(toNode);
					if (toTextNode == null) {
						return null;
					}
					to = toTextNode.getNodeValue();

					if (when == null || to == null) {
						return null;
					}
					try {
						// Both values must be decimal integers. The map uses the date as its key
						// and the new value as its value.
						constraint.put(Integer.parseInt(when), Integer.parseInt(to));
					} catch (final NumberFormatException e) {
						return null;
					}
					constraintIndex++;
				}
				constraints.put(s, constraint);
			}

			constraintsIndex++;
		}

		return constraints;
	}

	/**
	 * Parse l'icone de sorte à ce que ce soit une chaine de caractère pour
	 * Java. L'icône est ajouté dans un <code>ByteArrayOutputStream</code> sous
	 * la forme d'une chaine de caractère contenant chaque octet sur deux
	 * caractères en hexadécimal.
	 * 
	 * @param icon l'icône à convertir
	 * @return la chaine de caractères contenant l'icône ou une chaine vide si le
	 *         format est erroné
	 */
	private String parseIcon(final String icon) {
		// Reverses generateIcon. Each pair of hex digits becomes one byte, and the bytes are
		// decoded as ISO-8859-1, which maps each byte to the character with the same code. For
		// example, "ff0a" gives the characters 0xFF and 0x0A.
		if (icon == null) {
			return "";
		}

		final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int index = 0;
		final int length = icon.length();
		// Consumes two characters at a time. With an odd length, the last single character is
		// parsed alone, so a trailing "a" gives byte 10.
		while (index < length) {
			String s = "";
			if (index < length) {
				s += icon.charAt(index++);
			}
			if (index < length) {
				s += icon.charAt(index++);
			}
			try {
				if (s.length() > 0) {
					baos.write(Integer.parseInt(s, 16));
				}
			} catch (final NumberFormatException e) {
				// Any character that is not a hex digit discards the whole icon and returns ""
				// instead of a partial result.
				return "";
			}

		}

		try {
			return baos.toString("ISO-8859-1");
		} catch (final UnsupportedEncodingException e) {
			return "";
		}
	}
}
