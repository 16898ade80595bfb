/*
 * Saves a Config as a small XML file and reads it back. save builds a DOM tree with generate, one
 * config root with one child element per setting in a fixed order, and writes it through an
 * identity Transformer, returning one of the int status codes. load parses the file with DOCTYPE
 * declarations refused and hands the document's first child to parse. parse reads the root's
 * children strictly by position, in generate's order, so the two methods must be changed together
 * whenever a setting is added, removed or moved.
 */
package fr.quabemex.trophicnetwork.ctrl.application.impl;

import java.awt.Color;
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
 * This class contains methods to load and save the application configuration
 * as an XML file.
 *
 *
 */

public class CParserConfigFile {
    /**
     * Status codes returned by save: OK (0) on success, a distinct negative value for each failing
     * stage.
     */
    public static final int OK = 0;
    public static final int RUNTIME_ERROR = -1;
    public static final int COULD_NOT_WRITE_FILE = -2;
    public static final int COULD_NOT_LOAD_FILE = -3;
    public static final int TRANSFORMER_INIT_ERROR = -11;
    public static final int TRANSFORMATION_ERROR = -12;

    /**
     * Returns null instead of throwing when the file is null or unreadable, when the builder
     * cannot be set up, when the parser rejects the XML, or when the document has no first child.
     */
    public static Config load(File inputFile) {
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

        // The document's first child is taken as the config element. A file whose root element has
        // no children makes parse return null.
        Node rootNode = rootNodeList.item(0);
        if (rootNode != null) {
            return parse(rootNode);
        }

        return null;
    }

    /**
     * A null config yields RUNTIME_ERROR before any file is touched. A failure to create the
     * transformer gives TRANSFORMER_INIT_ERROR, and any TransformerException while writing gives
     * TRANSFORMATION_ERROR.
     */
    public static int save(Config config, File outputFile) {
        if (config == null)
            return RUNTIME_ERROR;

        Transformer transformer;

        try {
            // With no stylesheet, newTransformer gives an identity transform, so the DOM tree is
            // serialized unchanged as XML without added indentation.
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (Exception e) {
            return TRANSFORMER_INIT_ERROR;
        }
        // generate runs only after the transformer exists, so a factory failure returns before any
        // DOM is built.
        Source src = new DOMSource(generate(config));
        Result res = new StreamResult(outputFile);

        try {
            transformer.transform(src, res);
        } catch (TransformerException e) {
            return TRANSFORMATION_ERROR;
        }

        return OK;
    }

    /**
     * A single index advances by one for every expected setting, matched or not, so each setting
     * is looked for only at its own slot. uppaalpath is at index 0, verifytapath at 1, and so on
     * through nbProcess at 14. Whitespace text nodes also take slots, so reading depends on the
     * compact output that save produces.
     */
    private static Config parse(Node node) {
        if (node == null || !node.hasChildNodes())
            return null;

        // Any setting not found at its slot keeps the Config default. Display and warning flags
        // stay true, language stays Translator.AUTO_LONG_NAME, paths, colors and lastFile stay
        // null, and nbProcess stays 0.
        Config config = new Config();
        Node currentNode;
        NodeList nodes = node.getChildNodes();
        if (nodes != null) {
            int index = 0;
            // item returns null past the end of the list. The null checks turn that into a skipped
            // setting, so a file with fewer children still loads, with defaults for the rest.
            currentNode = nodes.item(index++);
            if (currentNode != null && "uppaalpath".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    // The element's first child is its text node. An element saved with empty
                    // text, as generate writes for a null path, has no child on reload, so the
                    // field stays null.
                    config.uppaalPath = currentNode.getChildNodes().item(0).getNodeValue();
                }
            }

            currentNode = nodes.item(index++);
            if (currentNode != null && "verifytapath".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    config.verifytaPath = currentNode.getChildNodes().item(0).getNodeValue();
                }
            }

            currentNode = nodes.item(index++);
            if (currentNode != null && "displayname".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    // parseBoolean gives true only for "true" in any letter case and false for
                    // every other text, so a damaged value switches the option off instead of
                    // failing.
                    config.displayName = Boolean.parseBoolean(currentNode.getChildNodes().item(0).getNodeValue());
                }
            }

            currentNode = nodes.item(index++);
            if (currentNode != null && "displaydc".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    config.displayDC = Boolean.parseBoolean(currentNode.getChildNodes().item(0).getNodeValue());
                }
            }

            currentNode = nodes.item(index++);
            if (currentNode != null && "ecosystembackground".equals(currentNode.getNodeName())) {
                // All four integer attributes r, g, b and a are needed. A non-integer one makes
                // the NumberFormatException skip the assignment, so the color keeps its previous
                // value; for example r="12" g="x" leaves ecosystemBackground null.
                if (currentNode.hasAttributes()) {
                    try {
                        int r = Integer.parseInt(currentNode.getAttributes().getNamedItem("r").getNodeValue());
                        int g = Integer.parseInt(currentNode.getAttributes().getNamedItem("g").getNodeValue());
                        int b = Integer.parseInt(currentNode.getAttributes().getNamedItem("b").getNodeValue());
                        int a = Integer.parseInt(currentNode.getAttributes().getNamedItem("a").getNodeValue());
                        // Color takes components in the 0 to 255 range that generate writes from
                        // getRed, getGreen, getBlue and getAlpha, so a saved color comes back
                        // identical.
                        config.ecosystemBackground = new Color(r, g, b, a);
                    } catch (NumberFormatException e) {
                    }
                }
            }

            currentNode = nodes.item(index++);
            // Same four-attribute reading as the ecosystem color, at index 5.
            if (currentNode != null && "speciesbackground".equals(currentNode.getNodeName())) {
                if (currentNode.hasAttributes()) {
                    try {
                        int r = Integer.parseInt(currentNode.getAttributes().getNamedItem("r").getNodeValue());
                        int g = Integer.parseInt(currentNode.getAttributes().getNamedItem("g").getNodeValue());
                        int b = Integer.parseInt(currentNode.getAttributes().getNamedItem("b").getNodeValue());
                        int a = Integer.parseInt(currentNode.getAttributes().getNamedItem("a").getNodeValue());
                        config.speciesBackground = new Color(r, g, b, a);
                    } catch (NumberFormatException e) {
                    }
                }
            }

            currentNode = nodes.item(index++);
            // Same four-attribute reading, at index 6.
            if (currentNode != null && "pressurebackground".equals(currentNode.getNodeName())) {
                if (currentNode.hasAttributes()) {
                    try {
                        int r = Integer.parseInt(currentNode.getAttributes().getNamedItem("r").getNodeValue());
                        int g = Integer.parseInt(currentNode.getAttributes().getNamedItem("g").getNodeValue());
                        int b = Integer.parseInt(currentNode.getAttributes().getNamedItem("b").getNodeValue());
                        int a = Integer.parseInt(currentNode.getAttributes().getNamedItem("a").getNodeValue());
                        config.pressureBackground = new Color(r, g, b, a);
                    } catch (NumberFormatException e) {
                    }
                }
            }

            currentNode = nodes.item(index++);
            // Same four-attribute reading, at index 7.
            if (currentNode != null && "disturbancebackground".equals(currentNode.getNodeName())) {
                if (currentNode.hasAttributes()) {
                    try {
                        int r = Integer.parseInt(currentNode.getAttributes().getNamedItem("r").getNodeValue());
                        int g = Integer.parseInt(currentNode.getAttributes().getNamedItem("g").getNodeValue());
                        int b = Integer.parseInt(currentNode.getAttributes().getNamedItem("b").getNodeValue());
                        int a = Integer.parseInt(currentNode.getAttributes().getNamedItem("a").getNodeValue());
                        config.disturbanceBackground = new Color(r, g, b, a);
                    } catch (NumberFormatException e) {
                    }
                }
            }

            currentNode = nodes.item(index++);
            if (currentNode != null && "lastfile".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    // Follows the same empty-text rule as the paths: an empty lastfile element
                    // leaves lastFile null.
                    config.lastFile = currentNode.getChildNodes().item(0).getNodeValue();
                }
            }

            currentNode = nodes.item(index++);
            // The four warning flags occupy indexes 9 to 12, and each stays true when its element
            // is missing or misplaced.
            if (currentNode != null && "displaydcwarning".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    config.displayDCWarning = Boolean.parseBoolean(currentNode.getChildNodes().item(0).getNodeValue());
                }
            }

            currentNode = nodes.item(index++);
            if (currentNode != null && "displaystablewarning".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    config.displayStableWarning = Boolean.parseBoolean(currentNode.getChildNodes().item(0).getNodeValue());
                }
            }

            currentNode = nodes.item(index++);
            if (currentNode != null && "displayexportwarning".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    config.displayExportWarning = Boolean.parseBoolean(currentNode.getChildNodes().item(0).getNodeValue());
                }
            }

            currentNode = nodes.item(index++);
            if (currentNode != null && "displaycustomwarning".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    config.displayCustomWarning = Boolean.parseBoolean(currentNode.getChildNodes().item(0).getNodeValue());
                }
            }

            currentNode = nodes.item(index++);
            if (currentNode != null && "language".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    config.language = currentNode.getChildNodes().item(0).getNodeValue();
                }
            }

            currentNode = nodes.item(index++);
            if (currentNode != null && "nbProcess".equals(currentNode.getNodeName())) {
                if (currentNode.hasChildNodes()) {
                    // Unlike the color blocks, this call has no try around it, so a non-integer
                    // value propagates NumberFormatException out through load to its caller.
                    config.nbProcess = Integer.parseInt(currentNode.getChildNodes().item(0).getNodeValue());
                }
            }
        } else {
            return null;
        }

        return config;
    }

    /**
     * Builds a fresh document whose single config element holds the settings in exactly the order
     * parse expects. It returns null for a null config or when no builder can be made. The four
     * colors are dereferenced directly, so each must be set before saving.
     */
    private static Document generate(Config config) {
        if (config == null)
            return null;

        Document doc;

        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            return null;
        }
        Element eleConfig = doc.createElement("config");

        Element eleUPPAAL = doc.createElement("uppaalpath");
        // A null path is written as empty text, so the element is still emitted and every later
        // setting keeps its slot.
        Text textUPPAAL = doc.createTextNode(config.uppaalPath == null ? "" : config.uppaalPath);
        eleUPPAAL.appendChild(textUPPAAL);
        eleConfig.appendChild(eleUPPAAL);

        Element eleVerifyta = doc.createElement("verifytapath");
        Text textVerifyta = doc.createTextNode(config.verifytaPath == null ? "" : config.verifytaPath);
        eleVerifyta.appendChild(textVerifyta);
        eleConfig.appendChild(eleVerifyta);

        Element eleDisplayName = doc.createElement("displayname");
        Text textDisplayName = doc.createTextNode(Boolean.toString(config.displayName));
        eleDisplayName.appendChild(textDisplayName);
        eleConfig.appendChild(eleDisplayName);

        Element eleDisplayDC = doc.createElement("displaydc");
        Text textDisplayDC = doc.createTextNode(Boolean.toString(config.displayDC));
        eleDisplayDC.appendChild(textDisplayDC);
        eleConfig.appendChild(eleDisplayDC);

        Element eleEcoBackground = doc.createElement("ecosystembackground");
        // Each color becomes four decimal attributes; for example opaque white gives r="255"
        // g="255" b="255" a="255".
        eleEcoBackground.setAttribute("r", Integer.toString(config.ecosystemBackground.getRed()));
        eleEcoBackground.setAttribute("g", Integer.toString(config.ecosystemBackground.getGreen()));
        eleEcoBackground.setAttribute("b", Integer.toString(config.ecosystemBackground.getBlue()));
        eleEcoBackground.setAttribute("a", Integer.toString(config.ecosystemBackground.getAlpha()));
        eleConfig.appendChild(eleEcoBackground);

        Element eleSpeciesBackground = doc.createElement("speciesbackground");
        eleSpeciesBackground.setAttribute("r", Integer.toString(config.speciesBackground.getRed()));
        eleSpeciesBackground.setAttribute("g", Integer.toString(config.speciesBackground.getGreen()));
        eleSpeciesBackground.setAttribute("b", Integer.toString(config.speciesBackground.getBlue()));
        eleSpeciesBackground.setAttribute("a", Integer.toString(config.speciesBackground.getAlpha()));
        eleConfig.appendChild(eleSpeciesBackground);

        Element elePressureBackground = doc.createElement("pressurebackground");
        elePressureBackground.setAttribute("r", Integer.toString(config.pressureBackground.getRed()));
        elePressureBackground.setAttribute("g", Integer.toString(config.pressureBackground.getGreen()));
        elePressureBackground.setAttribute("b", Integer.toString(config.pressureBackground.getBlue()));
        elePressureBackground.setAttribute("a", Integer.toString(config.pressureBackground.getAlpha()));
        eleConfig.appendChild(elePressureBackground);

        Element eleDistBackground = doc.createElement("disturbancebackground");
        eleDistBackground.setAttribute("r", Integer.toString(config.disturbanceBackground.getRed()));
        eleDistBackground.setAttribute("g", Integer.toString(config.disturbanceBackground.getGreen()));
        eleDistBackground.setAttribute("b", Integer.toString(config.disturbanceBackground.getBlue()));
        eleDistBackground.setAttribute("a", Integer.toString(config.disturbanceBackground.getAlpha()));
        eleConfig.appendChild(eleDistBackground);

        Element eleLastFile = doc.createElement("lastfile");
        // As with the paths, a null lastFile becomes empty text so the element keeps its slot.
        Text textLastFile = (config.lastFile == null) ? doc.createTextNode("") : doc.createTextNode(config.lastFile);
        eleLastFile.appendChild(textLastFile);
        eleConfig.appendChild(eleLastFile);

        Element eleDisplayDCWarning = doc.createElement("displaydcwarning");
        Text textDisplayDCWarning = doc.createTextNode(Boolean.toString(config.displayDCWarning));
        eleDisplayDCWarning.appendChild(textDisplayDCWarning);
        eleConfig.appendChild(eleDisplayDCWarning);

        Element eleDisplayStableWarning = doc.createElement("displaystablewarning");
        Text textDisplayStableWarning = doc.createTextNode(Boolean.toString(config.displayStableWarning));
        eleDisplayStableWarning.appendChild(textDisplayStableWarning);
        eleConfig.appendChild(eleDisplayStableWarning);

        Element eleDisplayExportWarning = doc.createElement("displayexportwarning");
        Text textDisplayExportWarning = doc.createTextNode(Boolean.toString(config.displayExportWarning));
        eleDisplayExportWarning.appendChild(textDisplayExportWarning);
        eleConfig.appendChild(eleDisplayExportWarning);

        Element eleDisplayCustomWarning = doc.createElement("displaycustomwarning");
        Text textDisplayCustomWarning = doc.createTextNode(Boolean.toString(config.displayCustomWarning));
        eleDisplayCustomWarning.appendChild(textDisplayCustomWarning);
        eleConfig.appendChild(eleDisplayCustomWarning);

        Element eleLanguage = doc.createElement("language");
        Text textLanguage = doc.createTextNode(config.language);
        eleLanguage.appendChild(textLanguage);
        eleConfig.appendChild(eleLanguage);

        Element eleNBProcess = doc.createElement("nbProcess");
        // Written in decimal and read back by Integer.parseInt in parse.
        Text textNBProcess = doc.createTextNode(Integer.toString(config.nbProcess));
        eleNBProcess.appendChild(textNBProcess);
        eleConfig.appendChild(eleNBProcess);

        // The config element becomes the document's only child, which is the first child that load
        // later passes to parse.
        doc.appendChild(eleConfig);
        return doc;
    }
}
