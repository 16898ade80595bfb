/*
 * Converts a timed-automaton configuration to and from a DOM element whose children come in a
 * fixed order: optional imports, optional declaration, one or more automata, optional
 * instantiation, and a mandatory system text. generate builds the element and hands each automaton
 * to its own accept call with the same document and visitor. parse walks the child list by
 * position and passes each automaton child to the automaton algorithm taken from the DOM algorithm
 * factory. Both directions return null rather than throwing when a required part is missing or
 * invalid.
 */
package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMElement;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMElementIOAlgo;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMVisitor;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonFactory;
import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The Class IOAlgoConfig. This class implements a TimedAutomatonDOMElementIOAlgo interface by parsing or generating an
 * Element from DOM document with a TimedAutomatonConfig object.
 * 
 */
public class IOAlgoConfig implements TimedAutomatonDOMElementIOAlgo {
    /**
     * Child element names; each text section is written as a single text node under the element of
     * this name, and parse reads it back through IOAlgoUtilities.findTextNode.
     */
    private static final String TAG_IMPORTS = "imports";
    private static final String TAG_DECLARATION = "declaration";
    private static final String TAG_INSTANTIATION = "instantiation";
    private static final String TAG_SYSTEM = "system";

    @Override
    public Element generate(Document doc, TimedAutomatonDOMVisitor visitor, TimedAutomatonDOMElement element) {
        // All three arguments are required: the document creates the nodes and the visitor is
        // passed on to each automaton's accept call.
        if (doc == null || visitor == null || element == null) {
            return null;
        }
        // A ClassCastException here means the element is of another kind, which is reported as
        // null instead of an exception.
        TimedAutomatonConfig tac = null;
        try {
            tac = (TimedAutomatonConfig) element;
        } catch (ClassCastException e) {
            return null;
        }

        // Root element nta
        Element eleConf = doc.createElement(TAG_CONFIG);
        // Null or empty sections are left out entirely, so parse finds nothing to skip for them;
        // only the system section is mandatory.
        String imports = tac.getImports();
        if (imports != null && imports.length() > 0) {
            Element eleImp = doc.createElement(TAG_IMPORTS);
            Text textImp = doc.createTextNode(imports);
            eleImp.appendChild(textImp);
            eleConf.appendChild(eleImp);
        }

        // Global declaration
        String declaration = tac.getDeclarations();
        if (declaration != null && declaration.length() > 0) {
            Element eleDec = doc.createElement(TAG_DECLARATION);
            Text textDec = doc.createTextNode(declaration);
            eleDec.appendChild(textDec);
            eleConf.appendChild(eleDec);
        }

        // Timed automaton
        for (TimedAutomaton ta : tac.getAutomatons()) {
            Element eleAuto = ta.accept(doc, visitor);
            eleConf.appendChild(eleAuto);
        }

        // Instantiation
        String instantiation = tac.getInstantiation();
        if (instantiation != null && instantiation.length() > 0) {
            Element eleInst = doc.createElement(TAG_INSTANTIATION);
            Text textInst = doc.createTextNode(instantiation);
            eleInst.appendChild(textInst);
            eleConf.appendChild(eleInst);
        }
        // System
        String system = tac.getSystem();
        // Without a system text the whole result is discarded, matching parse, which rejects input
        // that lacks a system element.
        if (system != null && system.length() > 0) {
            Element eleSys = doc.createElement(TAG_SYSTEM);
            Text textSys = doc.createTextNode(system);
            eleSys.appendChild(textSys);
            eleConf.appendChild(eleSys);
        } else {
            return null;
        }

        return eleConf;
    }

    @Override
    public TimedAutomatonDOMElement parse(Node node, Map<String, Location> locationMap,
            TimedAutomatonDOMAlgoFactory domFactory, TimedAutomatonFactory taFactory) {
        // A valid configuration needs at least one automaton and a system child, so a node with no
        // children can never be valid.
        if (node == null || !node.hasChildNodes()) {
            return null;
        }
        TimedAutomatonConfig config = taFactory.newConfigAutomaton();

        NodeList nodeList = node.getChildNodes();
        // The index walks the children strictly by position, so they must appear in the generated
        // order with no other nodes, such as whitespace text, between them; item returns null past
        // the end, which ends each check.
        int currentNodeIndex = 0;
        Node currentNode = nodeList.item(currentNodeIndex++);

        // An optional section is consumed only when its name matches and it has content; an empty
        // imports element is not consumed, so the automaton test below sees it and the method
        // returns null.
        if (currentNode != null && TAG_IMPORTS.equals(currentNode.getNodeName()) && currentNode.hasChildNodes()) {
            String imports = null;
            Node textNode = IOAlgoUtilities.findTextNode(currentNode);
            if (textNode != null) {
                imports = textNode.getNodeValue();
                if (imports != null) {
                    config.setImports(imports);
                }
            }

            currentNode = nodeList.item(currentNodeIndex++);
        }
        if (currentNode != null && TAG_DECLARATION.equals(currentNode.getNodeName()) && currentNode.hasChildNodes()) {
            String declarations = null;
            Node textNode = IOAlgoUtilities.findTextNode(currentNode);
            if (textNode != null) {
                declarations = textNode.getNodeValue();
                if (declarations != null) {
                    config.setDeclarations(declarations);
                }
            }

            currentNode = nodeList.item(currentNodeIndex++);
        }

        int nbAutomaton = 0;
        // Consecutive automaton children are parsed with a null location map, leaving each
        // automaton parser to resolve its own locations; a rejected add aborts the whole parse.
        while (currentNode != null && TAG_AUTOMATON.equals(currentNode.getNodeName())) {
            TimedAutomaton automaton = (TimedAutomaton) domFactory.getAlgoAutomaton().parse(currentNode, null,
                    domFactory, taFactory);
            if (!config.addAutomaton(automaton)) {
                return null;
            }
            currentNode = nodeList.item(currentNodeIndex++);
            nbAutomaton++;
        }
        // For example, children imports, declaration, system leave nbAutomaton at 0 and give null.
        if (nbAutomaton == 0) {
            return null;
        }

        if (currentNode != null && TAG_INSTANTIATION.equals(currentNode.getNodeName()) && currentNode.hasChildNodes()) {
            String instantiation = null;
            Node textNode = IOAlgoUtilities.findTextNode(currentNode);
            if (textNode != null) {
                instantiation = textNode.getNodeValue();
                if (instantiation != null) {
                    config.setInstantiation(instantiation);
                }
            }

            currentNode = nodeList.item(currentNodeIndex++);
        }
        // The system element must be the next child; anything else, including running out of
        // children, yields null, and children after it are ignored.
        if (currentNode != null && TAG_SYSTEM.equals(currentNode.getNodeName()) && currentNode.hasChildNodes()) {
            String system = null;
            Node textNode = IOAlgoUtilities.findTextNode(currentNode);
            if (textNode != null) {
                system = textNode.getNodeValue();
                if (system != null) {
                    config.setSystem(system);
                }
            }
        } else {
            return null;
        }

        return config;
    }
}
