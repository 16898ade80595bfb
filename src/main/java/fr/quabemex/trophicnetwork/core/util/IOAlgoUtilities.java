package fr.quabemex.trophicnetwork.core.util;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers shared by the DOM reading and writing algorithms.
 */
public class IOAlgoUtilities {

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
	 * Returns the first text child of the given node, or null if it has none.
	 */
	public static Node findTextNode(Node node){
		Node textNode = null;

		NodeList subNodeList = node.getChildNodes();
		// Only direct children are examined, and only nodes of type TEXT_NODE match, so a CDATA
		// section is not returned.
		for(int index = 0; index < subNodeList.getLength(); index++){
			Node n = subNodeList.item(index);
			if(n.getNodeType() == Node.TEXT_NODE){
				textNode = n;
				break;
			}
		}
		return textNode;
	}

	/**
	 * Write the document to the specified file, overwriting the file if it
	 * already exists, with no added indentation (the parsers read children by
	 * position). The output can be either {@link #OK OK},
	 * {@link #COULD_NOT_CREATE_FILE COULD_NOT_CREATE_FILE},
	 * {@link #COULD_NOT_WRITE_FILE COULD_NOT_WRITE_FILE},
	 * {@link #TRANSFORMER_INIT_ERROR TRANSFORMER_INIT_ERROR} or
	 * {@link #TRANSFORMATION_ERROR TRANSFORMATION_ERROR}.
	 * 
	 * @param document
	 *            the document to write
	 * @param filename
	 *            the pathname of the XML file to create
	 * @return an integer representing the issue of the write
	 */
	public static int write(Document document, String filename) {
		File outFile = new File(filename);
		if (outFile.exists()) {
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
		try {
			transformer.transform(new DOMSource(document), new StreamResult(outFile));
		} catch (TransformerException e) {
			return TRANSFORMATION_ERROR;
		}
		return OK;
	}

	/**
	 * Read the given XML file, without resolving external entities, and return
	 * its first top-level element with the given name; it may be empty.
	 * 
	 * @param filename
	 *            the pathname of the XML file to read
	 * @param rootTag
	 *            the name of the root element
	 * @return the root element, or null if the file can not be read or has no
	 *         such element
	 */
	public static Node readRoot(String filename, String rootTag) {
		if (filename == null || !new File(filename).canRead()) {
			return null;
		}
		Document document;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities from the loaded file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = dbf.newDocumentBuilder().parse(new File(filename));
		} catch (Exception e) {
			return null;
		}
		// Comments and processing instructions before the root are skipped.
		NodeList nodes = document.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (rootTag.equals(nodes.item(i).getNodeName())) {
				return nodes.item(i);
			}
		}
		return null;
	}
}
