package fr.quabemex.trophicnetwork.core.ecosystem.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The SaveLoadEcoSystemXML class is in charge of saving in an XML file but also
 * loading from such file, an EcoSystem. DOM API is used to parse the XML file
 * and the visitor pattern (interface
 * {@link fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemDOMVisitor
 * EcoSystemDOMVisitor}) used for the internal implementation so this class will
 * only be able to save an EcoSystem composed by elements from the EcoSystem
 * package.
 */
public class SaveLoadEcoSystemXML {

	/** Code output describing a nominal save or load process. */
	public static final int OK = 0;
	/** Code output describing an error in creating the XML file. */
	public static final int COULD_NOT_CREATE_FILE = -1;
	/** Code output describing an error in reading the XML file. */
	public static final int COULD_NOT_READ_FILE = -2;
	/** Code output describing an error in writing the XML file. */
	public static final int COULD_NOT_WRITE_FILE = -3;
	/** Code output describing an error in initiating the XML transformer. */
	public static final int TRANSFORMER_INIT_ERROR = -11;
	/** Code output describing an error in transforming the DOM objects. */
	public static final int TRANSFORMATION_ERROR = -12;

	/**
	 * Save the specified EcoSystem description to the specified XML file,
	 * overwriting the file if it already exists. The output can be either
	 * {@link #OK OK}, {@link #COULD_NOT_CREATE_FILE COULD_NOT_CREATE_FILE},
	 * {@link #COULD_NOT_WRITE_FILE COULD_NOT_WRITE_FILE},
	 * {@link #TRANSFORMER_INIT_ERROR TRANSFORMER_INIT_ERROR} or
	 * {@link #TRANSFORMATION_ERROR TRANSFORMATION_ERROR}.
	 * 
	 * @param ecosystem
	 *            the EcoSystem description to save
	 * @param filename
	 *            the pathname of the XML file to create overwriting any old
	 *            data
	 * @return an integer representing the issue of the save.
	 */
	public static int save(EcoSystem ecosystem, String filename) {
		// A null argument is reported as a creation failure, since there is no separate code for
		// bad arguments.
		if (ecosystem == null || filename == null) {
			return COULD_NOT_CREATE_FILE;
		}
		File outFile = new File(filename);
		// The XML is written to a file beside the target, which replaces the target only once it
		// is complete, so a save that fails leaves the old content in place.
		File tmpFile = new File(filename + ".tmp");
		// Any readable file at that path is removed first so that createNewFile below can succeed;
		// if the delete fails, createNewFile returns false and the save stops with
		// COULD_NOT_CREATE_FILE.
		if (tmpFile.canRead()) {
			tmpFile.delete();
		}
		try {
			if (!tmpFile.createNewFile()) {
				return COULD_NOT_CREATE_FILE;
			}
		} catch (IOException e) {
			return COULD_NOT_CREATE_FILE;
		}

		if (!tmpFile.canWrite()) {
			return COULD_NOT_WRITE_FILE;
		}

		Transformer transformer;
		try {
			// TransformerFactory can throw an unchecked configuration error as well as a checked
			// exception, so everything is caught here.
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (Exception e) {
			return TRANSFORMER_INIT_ERROR;
		}

		Document document = null;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
		} catch (ParserConfigurationException e) {
			return TRANSFORMATION_ERROR;
		}

		EcoSystemDOMVisitor esv = new EcoSystemXMLVisitor(
				EcoSystemXMLAlgoFactory.getInstance());
		// The visitor builds the whole tree into this document; a null root means the ecosystem
		// could not be turned into XML, and that is reported as TRANSFORMATION_ERROR.
		Element eleEco = ecosystem.accept(document, esv);
		if (eleEco != null) {
			document.appendChild(eleEco);
			Source src = new DOMSource(document);
			Result res = new StreamResult(tmpFile);
			try {
				// An identity transform with default output settings, so the file holds the DOM as
				// built, with no added indentation.
				transformer.transform(src, res);
				Files.move(tmpFile.toPath(), outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (TransformerException e) {
				tmpFile.delete();
				return TRANSFORMATION_ERROR;
			} catch (IOException e) {
				tmpFile.delete();
				return COULD_NOT_WRITE_FILE;
			}
		} else {
			tmpFile.delete();
			return TRANSFORMATION_ERROR;
		}
		return OK;
	}

	/**
	 * Save the specified species description to the specified XML file,
	 * overwriting the file if it already exists. The output can be either
	 * {@link #OK OK}, {@link #COULD_NOT_CREATE_FILE COULD_NOT_CREATE_FILE},
	 * {@link #COULD_NOT_WRITE_FILE COULD_NOT_WRITE_FILE},
	 * {@link #TRANSFORMER_INIT_ERROR TRANSFORMER_INIT_ERROR} or
	 * {@link #TRANSFORMATION_ERROR TRANSFORMATION_ERROR}.
	 * 
	 * @param species
	 *            the species description to save
	 * @param filename
	 *            the pathname of the XML file to create/overwriting
	 * @return an integer representing the issue of the save
	 */
	public static int exportSpecies(Species species, String filename) {
		if (species == null || filename == null) {
			return COULD_NOT_CREATE_FILE;
		}
		File outFile = new File(filename);
		// As in save, the XML is written beside the target, which it replaces once complete. This
		// method checks exists() where save checks canRead(), so an unreadable file is still
		// deleted before it is recreated.
		File tmpFile = new File(filename + ".tmp");
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		try {
			if (!tmpFile.createNewFile()) {
				return COULD_NOT_CREATE_FILE;
			}
		} catch (IOException e) {
			return COULD_NOT_CREATE_FILE;
		}

		if (!tmpFile.canWrite()) {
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
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
		} catch (ParserConfigurationException e) {
			return TRANSFORMATION_ERROR;
		}

		// Species are written with the same visitor and algorithm factory as whole ecosystems, so
		// one exported species has the same XML shape as a species inside an ecosystem file.
		EcoSystemXMLVisitor esv = new EcoSystemXMLVisitor(
				EcoSystemXMLAlgoFactory.getInstance());
		Element eleSpecies = species.accept(document, esv);
		if (eleSpecies != null) {
			document.appendChild(eleSpecies);
			Source src = new DOMSource(document);
			Result res = new StreamResult(tmpFile);
			try {
				transformer.transform(src, res);
				Files.move(tmpFile.toPath(), outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (TransformerException e) {
				tmpFile.delete();
				return TRANSFORMATION_ERROR;
			} catch (IOException e) {
				tmpFile.delete();
				return COULD_NOT_WRITE_FILE;
			}
		} else {
			tmpFile.delete();
			return TRANSFORMATION_ERROR;
		}
		return OK;
	}

	/**
	 * Load an EcoSystem from the given XML file using the specified
	 * EcoSystemFactory.
	 * 
	 * @param factory
	 *            the factory responsible of creating elements from the EcoSystem
	 *            package
	 * @param filename
	 *            the pathname of the XML file to read
	 * @return the loaded EcoSystem or null if there's an error.
	 */
	public static EcoSystem load(EcoSystemFactory factory, String filename) {
		if (factory == null || filename == null) {
			return null;
		}
		File inFile = new File(filename);
		// Missing and unreadable files both give null, with no separate error code.
		if (!inFile.canRead()) {
			return null;
		}
		Document document;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities from the loaded file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Any parse, I/O or parser configuration failure, including an unsupported feature
			// above, comes back as null.
			document = dbf.newDocumentBuilder().parse(inFile);
		} catch (Exception e) {
			return null;
		}
		if (document.hasChildNodes()) {
			Node rootNode;
			int currentNodeIndex = 0;
			// Only top-level nodes are scanned. The first one named "ecosystem" that has children
			// becomes the root, so comments, processing instructions and an empty ecosystem
			// element are all skipped.
			for (rootNode = document.getChildNodes().item(currentNodeIndex++); rootNode != null
					&& (!"ecosystem".equals(rootNode.getNodeName()) || !rootNode
							.hasChildNodes()); rootNode = document.getChildNodes().item(
					currentNodeIndex++))
				;

			if (rootNode != null) {
				// The parent argument is null because the ecosystem is the top of the tree, and
				// the caller's factory builds the objects.
				return (EcoSystem) EcoSystemXMLAlgoFactory.getInstance()
						.getAlgoEcoSystem()
						.parse(rootNode, null, EcoSystemXMLAlgoFactory.getInstance(),
								factory);
			}
			return null;
		}
		return null;
	}

	/**
	 * Load a Species from the given XML file using the specified
	 * EcoSystemFactory.
	 * 
	 * @param factory
	 *            the factory responsible of creating elements from the EcoSystem
	 *            package
	 * @param filename
	 *            the pathname of the XML file to read
	 * @return the loaded Species or null if there's an error.
	 */
	public static Species importSpecies(EcoSystemFactory factory, String filename) {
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
		if (document.hasChildNodes()) {
			// The root element is used without checking its name; a leading comment, doctype or
			// processing instruction is passed over.
			Node rootNode = document.getDocumentElement();
			if (rootNode != null) {
				return (Species) EcoSystemXMLAlgoFactory.getInstance()
						.getAlgoSpecies()
						.parse(rootNode, null, EcoSystemXMLAlgoFactory.getInstance(),
								factory);
			}
			return null;
		}
		return null;
	}
}
