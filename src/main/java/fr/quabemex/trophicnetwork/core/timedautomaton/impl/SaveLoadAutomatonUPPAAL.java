package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonFactory;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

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

	/** Code output describing a nominal save process. */
	public static final int OK = 0;
	/** Code output describing an error in creating the XML file. */
	public static final int COULD_NOT_CREATE_FILE = -1;
	/** Code output describing an error in writing the XML file. */
	public static final int COULD_NOT_WRITE_FILE = -3;
	/** Code output describing an error in initiating the XML transformer. */
	public static final int TRANSFORMER_INIT_ERROR = -11;
	/** Code output describing an error in transforming the DOM objects. */
	public static final int TRANSFORMATION_ERROR = -12;

	/**
	 * Save the specified system to the specified XML file, overwriting the file if it already
	 * exists. The output can be either {@link #OK OK}, {@link #COULD_NOT_CREATE_FILE
	 * COULD_NOT_CREATE_FILE}, {@link #COULD_NOT_WRITE_FILE COULD_NOT_WRITE_FILE},
	 * {@link #TRANSFORMER_INIT_ERROR TRANSFORMER_INIT_ERROR} or {@link #TRANSFORMATION_ERROR
	 * TRANSFORMATION_ERROR}.
	 * 
	 * @param config
	 *            the system to save
	 * @param filename
	 *            the pathname of the XML file to create overwriting any old data
	 * @return an integer representing the issue of the save.
	 */
	public static int save(TimedAutomatonConfig config, String filename) {
		if (config == null || filename == null) {
			return COULD_NOT_CREATE_FILE;
		}
		File outFile = new File(filename);
		if (outFile.canRead()) {
			outFile.delete();
		}
		try {
			if (!outFile.createNewFile()) {
				return COULD_NOT_CREATE_FILE;
			}
		} catch (IOException e) {
			return COULD_NOT_CREATE_FILE;
		}

		if (!outFile.canWrite()) {
			return COULD_NOT_WRITE_FILE;
		}

		Transformer transformer;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (Exception e) {
			return TRANSFORMER_INIT_ERROR;
		}

		Document document = null;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			return TRANSFORMATION_ERROR;
		}

		// A null root means the system could not be turned into XML, for example with no system
		// text.
		Element eleConf = config.accept(document, newVisitor());
		if (eleConf == null) {
			return TRANSFORMATION_ERROR;
		}
		document.appendChild(eleConf);
		try {
			// An identity transform with default output settings, so no whitespace is added
			// between the elements.
			transformer.transform(new DOMSource(document), new StreamResult(outFile));
		} catch (TransformerException e) {
			return TRANSFORMATION_ERROR;
		}
		return OK;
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
		File inFile = new File(filename);
		if (!inFile.canRead()) {
			return null;
		}
		Document document;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities from the loaded file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = dbf.newDocumentBuilder().parse(inFile);
		} catch (Exception e) {
			return null;
		}
		// Only top-level nodes are scanned; the first root element with children is parsed.
		Node rootNode = document.getFirstChild();
		while (rootNode != null && (!TimedAutomatonDOMElementIOAlgo.TAG_CONFIG.equals(rootNode.getNodeName())
				|| !rootNode.hasChildNodes())) {
			rootNode = rootNode.getNextSibling();
		}
		if (rootNode == null) {
			return null;
		}
		TimedAutomatonDOMAlgoFactory algoFactory = TimedAutomatonXMLAlgoFactory.getInstance();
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
		return (TimedAutomaton) algoFactory.getAlgoAutomaton().parse(templateNode, null, algoFactory, factory);
	}

	private static TimedAutomatonVisitorUPPAAL newVisitor() {
		return new TimedAutomatonVisitorUPPAAL(TimedAutomatonXMLAlgoFactory.getInstance());
	}
}
