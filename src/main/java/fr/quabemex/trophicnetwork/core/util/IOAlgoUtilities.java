package fr.quabemex.trophicnetwork.core.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers shared by the DOM reading and writing algorithms.
 */
public class IOAlgoUtilities {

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
}
