package fr.quabemex.trophicnetwork.core.generator.impl;

import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains methods to load and save the characteristics of a generated automaton as
 * an XML file.
 */
public class ParserAutomatonCharac {

	private static final String TAG_ROOT = "automatondesc";

	/**
	 * Names of the children of the root element, in the order they are written and read.
	 */
	private static final String[] TAGS = { "sumautomata", "sumstates", "avgstatespa",
			"maxstatespa", "sumtransitions", "avgtransitionspa", "maxtransitionspa",
			"avgtransitionsps", "maxtransitionsps", "maxoutgoingtransitionsps",
			"maxincomingtransitionsps", "generationtime", "nbcluster", "complexity" };

	/**
	 * Load characteristics from a file.
	 * 
	 * @param inputFile
	 *            the file to read
	 * @return the characteristics, or null on a null or unreadable file or on any parse failure
	 */
	public static AutomatonCharacteristics load(File inputFile) {
		if (inputFile == null)
			return null;
		// parse gives null for a null root, so any failure to read the file shows up as a null
		// result.
		return parse(IOAlgoUtilities.readRoot(inputFile.getPath(), TAG_ROOT));
	}

	/**
	 * Save characteristics to a file, overwriting it.
	 * 
	 * @param ac
	 *            the characteristics to save
	 * @param outputFile
	 *            the file to write
	 * @return one of the codes of {@link IOAlgoUtilities}, OK when the file is written
	 */
	public static int save(AutomatonCharacteristics ac, File outputFile) {
		if (ac == null || outputFile == null)
			return IOAlgoUtilities.COULD_NOT_CREATE_FILE;
		Document doc = generate(ac);
		if (doc == null)
			return IOAlgoUtilities.TRANSFORMATION_ERROR;
		return IOAlgoUtilities.write(doc, outputFile.getPath());
	}

	/**
	 * Children are matched by position and name; one that is out of place or missing, or a value
	 * that is no number, makes the result null.
	 */
	private static AutomatonCharacteristics parse(Node node) {
		if (node == null)
			return null;
		NodeList nodes = node.getChildNodes();
		String[] values = new String[TAGS.length];
		for (int i = 0; i < TAGS.length; i++) {
			// Positions count every child node, text nodes included. The children must therefore
			// follow one another with nothing between them, as generate writes them.
			Node child = nodes.item(i);
			if (child == null || !TAGS[i].equals(child.getNodeName()))
				return null;
			values[i] = child.getTextContent();
		}

		AutomatonCharacteristics ac = new AutomatonCharacteristics();
		try {
			// The indices follow TAGS. Moving a tag means moving its line here and its value in
			// generate too.
			ac.sumAutomata = Integer.parseInt(values[0]);
			ac.sumStates = Integer.parseInt(values[1]);
			ac.avgStatesPA = Double.parseDouble(values[2]);
			ac.maxStatesPA = Integer.parseInt(values[3]);
			ac.sumTransitions = Integer.parseInt(values[4]);
			ac.avgTransitionsPA = Double.parseDouble(values[5]);
			ac.maxTransitionsPA = Integer.parseInt(values[6]);
			ac.avgTransitionsPS = Double.parseDouble(values[7]);
			ac.maxTransitionsPS = Integer.parseInt(values[8]);
			ac.maxOutgoingTransitionsPS = Integer.parseInt(values[9]);
			ac.maxIncomingTransitionsPS = Integer.parseInt(values[10]);
			ac.generationTime = Integer.parseInt(values[11]);
			ac.nbCluster = Integer.parseInt(values[12]);
			ac.complexity = Integer.parseInt(values[13]);
		} catch (NumberFormatException e) {
			return null;
		}
		return ac;
	}

	/**
	 * Writes one child a value, in the order of TAGS.
	 */
	private static Document generate(AutomatonCharacteristics ac) {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			return null;
		}
		// Must stay in the order of TAGS. Doubles are written with Double.toString, for example
		// 2.5 as "2.5", which parseDouble reads back.
		Object[] values = { ac.sumAutomata, ac.sumStates, ac.avgStatesPA, ac.maxStatesPA,
				ac.sumTransitions, ac.avgTransitionsPA, ac.maxTransitionsPA, ac.avgTransitionsPS,
				ac.maxTransitionsPS, ac.maxOutgoingTransitionsPS, ac.maxIncomingTransitionsPS,
				ac.generationTime, ac.nbCluster, ac.complexity };
		Element root = doc.createElement(TAG_ROOT);
		for (int i = 0; i < TAGS.length; i++) {
			Element child = doc.createElement(TAGS[i]);
			child.appendChild(doc.createTextNode(values[i].toString()));
			root.appendChild(child);
		}
		doc.appendChild(root);
		return doc;
	}
}
