/*
 * Reads and writes a MetaInfo as XML, using the same load, save, parse and generate layout as the
 * configuration parser. save serializes generate's tree through an identity Transformer and
 * returns an int status. load parses with DOCTYPE declarations refused and passes the document's
 * first child to parse. The format is a metainfo root with username, version and automatonuptodate
 * in that order. Unlike the configuration parser, parse rejects the whole file when any of the
 * three elements is missing or out of place.
 */
package fr.quabemex.trophicnetwork.ctrl.application.impl;

import java.io.File;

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
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 *
 * This class contains methods to load and save meta information as an XML
 * file.
 *
 *
 */

public class CParserMetaFile {
    public static final int OK = 0;
    public static final int RUNTIME_ERROR = -1;
    public static final int COULD_NOT_WRITE_FILE = -2;
    public static final int COULD_NOT_LOAD_FILE = -3;
    public static final int TRANSFORMER_INIT_ERROR = -11;
    public static final int TRANSFORMATION_ERROR = -12;

    /**
     * Null for a null or unreadable file, XML the parser rejects, a document with no first child,
     * or any structure parse refuses.
     */
    public static MetaInfo load(File inputFile) {
        if (inputFile == null || !inputFile.canRead())
            return null;

        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations so no external entity is resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder()
                    .parse(inputFile);
        } catch (Exception e) {
            return null;
        }

        NodeList rootNodeList = document.getChildNodes();
        if (rootNodeList == null)
            return null;

        Node rootNode = rootNodeList.item(0);
        if (rootNode != null) {
            return parse(rootNode);
        }

        return null;
    }

    /**
     * RUNTIME_ERROR for null info, TRANSFORMER_INIT_ERROR when no transformer can be built,
     * TRANSFORMATION_ERROR when writing fails, and OK otherwise.
     */
    public static int save(MetaInfo info, File outputFile) {
        if (info == null)
            return RUNTIME_ERROR;

        Transformer transformer;

        try {
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (Exception e) {
            return TRANSFORMER_INIT_ERROR;
        }
        Source src = new DOMSource(generate(info));
        Result res = new StreamResult(outputFile);

        try {
            transformer.transform(src, res);
        } catch (TransformerException e) {
            return TRANSFORMATION_ERROR;
        }

        return OK;
    }

    /**
     * Each of the three slots is required: a null slot or a different element name returns null,
     * so no partly filled MetaInfo is returned. For example, a file whose first child is version
     * is rejected. A present element with no text keeps the field default, an empty string for the
     * strings and false for the flag.
     */
    private static MetaInfo parse(Node node) {
        if (node == null || !node.hasChildNodes())
            return null;

        MetaInfo info = new MetaInfo();
        Node currentNode;
        NodeList nodes = node.getChildNodes();
        if (nodes != null) {
            int index = 0;
            currentNode = nodes.item(index++);
            if (currentNode != null && "username".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    info.userName = currentNode.getChildNodes().item(0).getNodeValue();
                }
            } else {
                return null;
            }

            currentNode = nodes.item(index++);
            if (currentNode != null && "version".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    info.version = currentNode.getChildNodes().item(0).getNodeValue();
                }
            } else {
                return null;
            }

            currentNode = nodes.item(index++);
            if (currentNode != null && "automatonuptodate".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    // Any text other than "true", in any letter case, reads as false.
                    info.isAutomatonUpToDate = Boolean.parseBoolean(currentNode.getChildNodes().item(0).getNodeValue());
                }
            } else {
                return null;
            }
        } else {
            return null;
        }

        return info;
    }

    /**
     * Null strings are written as empty text, so all three elements are emitted and the positional
     * checks in parse pass on reload.
     */
    private static Document generate(MetaInfo info) {
        if (info == null)
            return null;

        Document doc;

        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            return null;
        }
        Element metainfo = doc.createElement("metainfo");

        Element eleUserName = doc.createElement("username");
        Text textUserName = doc.createTextNode(info.userName == null ? "" : info.userName);
        eleUserName.appendChild(textUserName);
        metainfo.appendChild(eleUserName);

        Element eleVersion = doc.createElement("version");
        Text textVersion = doc.createTextNode(info.version == null ? "" : info.version);
        eleVersion.appendChild(textVersion);
        metainfo.appendChild(eleVersion);

        Element eleAutomaton = doc.createElement("automatonuptodate");
        Text textAutomaton = doc.createTextNode(Boolean.toString(info.isAutomatonUpToDate));
        eleAutomaton.appendChild(textAutomaton);
        metainfo.appendChild(eleAutomaton);

        doc.appendChild(metainfo);
        return doc;
    }
}
