package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonFactory;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;


import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The SaveLoadAutomatonUPPAAL class saves a TimedAutomatonConfig to the XML system file the model
 * checker reads, and loads it back; it also writes and reads one automaton as a template element
 * inside another document. The DOM visitor
 * {@link TimedAutomatonVisitorUPPAAL TimedAutomatonVisitorUPPAAL} and the algorithms of
 * {@link TimedAutomatonXMLAlgoFactory TimedAutomatonXMLAlgoFactory} do the work. The parsers read
 * children by position, so the file is written without indentation.
 */
public class SaveLoadAutomatonUPPAAL {

	/**
	 * Save the specified system to the specified XML file, overwriting the file if it already
	 * exists. The output is one of the codes of {@link IOAlgoUtilities}.
	 * 
	 * @param config
	 *            the system to save
	 * @param filename
	 *            the pathname of the XML file to create overwriting any old data
	 * @return an integer representing the issue of the save.
	 */
	public static int save(TimedAutomatonConfig config, String filename) {
		if (config == null || filename == null) {
			return IOAlgoUtilities.COULD_NOT_CREATE_FILE;
		}
		Document document = null;
		try {
			// Each save builds a new empty document, so nothing from an earlier save leaks in.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			return IOAlgoUtilities.TRANSFORMATION_ERROR;
		}
		// A null root means the system could not be turned into XML, for example with no system
		// text.
		Element eleConf = config.accept(document, newVisitor());
		if (eleConf == null) {
			return IOAlgoUtilities.TRANSFORMATION_ERROR;
		}
		// The root is appended only once the whole system converted, so a failed conversion never
		// writes a partial file.
		document.appendChild(eleConf);
		// The result of write is returned as-is, so callers see the same codes as for the checks
		// above.
		return IOAlgoUtilities.write(document, filename);
	}

	/**
	 * Load a system from the given XML file using the specified factory.
	 * 
	 * @param factory
	 *            the factory responsible of creating the automaton elements
	 * @param filename
	 *            the pathname of the XML file to read
	 * @return the loaded system or null if there's an error.
	 */
	public static TimedAutomatonConfig load(TimedAutomatonFactory factory, String filename) {
		if (factory == null || filename == null) {
			return null;
		}
		// A null root ends the load with null before any model object is created.
		Node rootNode = IOAlgoUtilities.readRoot(filename, TimedAutomatonDOMElementIOAlgo.TAG_CONFIG);
		if (rootNode == null) {
			return null;
		}
		TimedAutomatonDOMAlgoFactory algoFactory = TimedAutomatonXMLAlgoFactory.getInstance();
		// The config level starts with no location map. The cast relies on the config algorithm
		// returning a TimedAutomatonConfig or null.
		return (TimedAutomatonConfig) algoFactory.getAlgoConfig().parse(rootNode, null, algoFactory, factory);
	}

	/**
	 * Write one automaton as a template element of the given document, without appending it.
	 * 
	 * @param doc
	 *            the document that creates the element
	 * @param automaton
	 *            the automaton to write
	 * @return the template element, or null if the automaton could not be written.
	 */
	public static Element exportAutomaton(Document doc, TimedAutomaton automaton) {
		if (doc == null || automaton == null) {
			return null;
		}
		// The element is returned unattached; the caller decides where it goes in doc.
		return automaton.accept(doc, newVisitor());
	}

	/**
	 * Read one automaton from a template element.
	 * 
	 * @param factory
	 *            the factory responsible of creating the automaton elements
	 * @param templateNode
	 *            the template element
	 * @return the automaton, or null if there's an error.
	 */
	public static TimedAutomaton importAutomaton(TimedAutomatonFactory factory, Node templateNode) {
		if (factory == null || templateNode == null) {
			return null;
		}
		TimedAutomatonDOMAlgoFactory algoFactory = TimedAutomatonXMLAlgoFactory.getInstance();
		// The cast relies on the automaton algorithm returning a TimedAutomaton or null, as for
		// load.
		return (TimedAutomaton) algoFactory.getAlgoAutomaton().parse(templateNode, null, algoFactory, factory);
	}

	private static TimedAutomatonVisitorUPPAAL newVisitor() {
		// A fresh visitor is built for each call, over the one shared algorithm factory.
		return new TimedAutomatonVisitorUPPAAL(TimedAutomatonXMLAlgoFactory.getInstance());
	}
}
