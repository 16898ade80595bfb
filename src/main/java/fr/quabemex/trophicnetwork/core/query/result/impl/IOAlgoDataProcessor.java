package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 *	Input/Output Algorithms for generating/parsing data in 
 *   an XML DOM Tree.
 */
public class IOAlgoDataProcessor {
	  
	/* TAGS for the specialized data containers */
	private static final String TAG_MAP = "map";
	private static final String TAG_ENTRY = "entry";
	private static final String TAG_KEY = "key";
	private static final String TAG_VALUE = "value";
	private static final String TAG_COLLECTION = "collection";
	private static final String TAG_ITEM = "item";
	private static final String TAG_LIST = "list";
	private static final String TAG_INDEX = "index";
	
	/* TAGS for the infomation on data type */
	private static final String TAG_TYPE = "type";
	private static final String TAG_MAP_KEYTYPE = "keytype";
	private static final String TAG_MAP_VALUETYPE = "valuetype";
	
	/* VALUES for the possible types */
	private static final String TYPE_INTEGER = "integer";
	private static final String TYPE_STRING = "string";
	private static final String TYPE_BOOLEAN = "boolean";
	private static final String TYPE_VOID = "void";
	private static final String TYPE_MAP = "map";
	private static final String TYPE_COLLECTION = "collection";
	private static final String TYPE_LIST = "list";
	
	/* Data generating algorithms */
	
	@SuppressWarnings("unchecked")
	public static Node generateData(Object data, Document doc, Element attrNode, String typeString) {
		Node node;
		if(data instanceof Integer) {
			attrNode.setAttribute(typeString, TYPE_INTEGER);
			node = generateInteger((Integer)data, doc);
		}
		else if(data instanceof String) {
			attrNode.setAttribute(typeString, TYPE_STRING);
			node = generateString((String)data, doc);
		}
		else if(data instanceof Boolean) {
			attrNode.setAttribute(typeString, TYPE_BOOLEAN);
			node = generateBoolean((Boolean)data, doc);
		}
		else if(data instanceof Map) {
			attrNode.setAttribute(typeString, TYPE_MAP);
			node = generateMap((Map<?,?>)data, doc);
		}
		else if(data instanceof List) {
			attrNode.setAttribute(typeString, TYPE_LIST);
			node = generateList((List<?>)data, doc);
		}
		else if(data instanceof Collection) {
			attrNode.setAttribute(typeString, TYPE_COLLECTION);
			node = generateCollection((Collection)data, doc);
		}
		else {
			attrNode.setAttribute(typeString, TYPE_VOID);
			node = null;
		}
		return node;
	}
	
	private static Element generateMap(Map<?,?> map, Document doc) {
		if(map == null || doc == null) { return null; }
		Element eleMap = doc.createElement(TAG_MAP);
		Object o;
		Element eleEntry, eleKey, eleValue;
		Node nodeKey, nodeValue;
		for(Iterator<?> iterator = map.keySet().iterator(); iterator.hasNext();) {
			o = iterator.next();
			eleEntry = doc.createElement(TAG_ENTRY);
			eleKey = doc.createElement(TAG_KEY);
			// Each key overwrites the keytype attribute on eleMap, so the last key's type wins.
			// All keys must share one type, and likewise all values, or parseMap will misread
			// entries. An empty map gets no keytype or valuetype at all, and parseMap returns null
			// for it.
			nodeKey = generateData(o, doc, eleMap, TAG_MAP_KEYTYPE);
			// A single unsupported key or value discards the whole map rather than writing a
			// partial one.
			if(nodeKey == null) { return null; }
			eleKey.appendChild(nodeKey);
			eleEntry.appendChild(eleKey);
			eleValue = doc.createElement(TAG_VALUE);
			nodeValue = generateData(map.get(o), doc, eleMap, TAG_MAP_VALUETYPE);
			if(nodeValue == null) { return null; }
			eleValue.appendChild(nodeValue);
			eleEntry.appendChild(eleValue);
			eleMap.appendChild(eleEntry);
		}
		return eleMap;
	}
	
	private static Element generateCollection(Collection<?> c, Document doc) {
		if(c == null || doc == null) { return null; }
		Element eleCollection = doc.createElement(TAG_COLLECTION);
		Element eleItem;
		Node nodeItem;
		for(Iterator<?> iterator = c.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			eleItem = doc.createElement(TAG_ITEM);
			// The item type lands on the collection element. Mixed element types therefore
			// round-trip only as the type of the last item.
			nodeItem = generateData(o, doc, eleCollection, TAG_TYPE);
			if(nodeItem == null) { return null; }
			eleItem.appendChild(nodeItem);
			eleCollection.appendChild(eleItem);
		}
		return eleCollection;
	}
	
	private static Element generateList(List<?> list, Document doc) {
		if(list == null || doc == null) { return null; }
		Element eleList = doc.createElement(TAG_LIST);
		Element eleItem;
		Node nodeItem;
		for(int i=0; i<list.size(); i++) {
			eleItem = doc.createElement(TAG_ITEM);
			// The index is stored so parseList can place each item by position instead of relying
			// on child order.
			eleItem.setAttribute(TAG_INDEX, Integer.toString(i));
			nodeItem = generateData(list.get(i), doc, eleList, TAG_TYPE);
			if(nodeItem == null) { return null; }
			eleItem.appendChild(nodeItem);
			eleList.appendChild(eleItem);
		}
		return eleList;
	}
	
	private static Text generateInteger(Integer value, Document doc) {
		if(value == null || doc == null) { return null; }
		return doc.createTextNode(value.toString());
	}
	
	private static Text generateString(String s, Document doc) {
		if(s == null || doc == null) { return null; }
		return doc.createTextNode(s);
	}
	
	private static Text generateBoolean(Boolean b, Document doc) {
		if(b == null || doc == null) { return null; }
		return doc.createTextNode(b.toString());
	}
	
	/* Data parsing algorithms */
	
	public static Object parseData(Node node, String type) {
		if(node == null || type == null) { return null; }
		if(TYPE_INTEGER.equals(type)) {
			return parseInteger(node);
		}
		else if(TYPE_STRING.equals(type)) {
			return parseString(node);
		}
		else if(TYPE_BOOLEAN.equals(type)) {
			return parseBoolean(node);
		}
		else if(TYPE_MAP.equals(type)) {
			return parseMap(node);
		}
		else if(TYPE_COLLECTION.equals(type)) {
			return parseCollection(node);
		}
		else if(TYPE_LIST.equals(type)) {
			return parseList(node);
		}
		else {
			return null;
		}
	}
	
	/**
	 * The parser requires the layout generateMap writes: the map element carries the keytype and
	 * valuetype attributes, and each entry holds key then value, each wrapping one data node. A
	 * map with no entries has neither attributes nor children, so the result is null.
	 */
	private static Map<?,?> parseMap(Node node) {
		if(node == null 				// if there is no Node defined
		|| !(TAG_MAP.equals(node.getNodeName()))		// if the Node is not a Map
		|| !(node.hasAttributes()) 			// if this Node does not have Attribute
		|| !(node.hasChildNodes())) 	{ return null; }	// if this Node has NO child
		Node keyTypeNode = node.getAttributes().getNamedItem(TAG_MAP_KEYTYPE);// parse the keytype of the Map
		if(keyTypeNode == null) { return null; }				// the keytype of the Map is void
		String keyType = keyTypeNode.getNodeValue();			// get the keytype of the Map
		Node valueTypeNode = node.getAttributes().getNamedItem(TAG_MAP_VALUETYPE);	// parse the valuetype of the Map
		if(valueTypeNode == null) { return null; }				// the valuetype of the Map is void
		String valueType = valueTypeNode.getNodeValue();// get the valuetype of the Map
		
		Node currentNode;										// the current observed child node (entry)
		
		NodeList nodeList = node.getChildNodes();				// Get the node list of entries
		int currentNodeIndex = 0;								// initialize the current node index
		currentNode = nodeList.item(currentNodeIndex++);		// initialize the current node
		
		// Instantiate the map at first
		Map<Object,Object> map = new ListMap<Object,Object>(nodeList.getLength());
		
		// The loop stops at the first child that is not a non-empty entry, such as a whitespace
		// text node. It returns the entries parsed so far without failing.
		while(currentNode != null 									// if currentNode is defined
		&& (TAG_ENTRY.equals(currentNode.getNodeName())) 	// currentNode is an entry
		&& (currentNode.hasChildNodes())) {									// currentNode has children
			// parse key
			NodeList entryNodeList = currentNode.getChildNodes();	// get the node list of entry children
			int currentEntryNodeIndex = 0;							// initialize the current entry node index
			Node currentEntryNode = entryNodeList.item(currentEntryNodeIndex++);	// initialize the current entry node
			if(currentEntryNode == null 											// if the entry does NOT have child node
			|| !(TAG_KEY.equals(currentEntryNode.getNodeName()))	// or the first child is NOT the key
			|| !(currentEntryNode.hasChildNodes())) { return null; }			// or the key does NOT have child node
			Object key = parseData(currentEntryNode.getFirstChild(), keyType);// Parse the key
			
			// parse value
			currentEntryNode = entryNodeList.item(currentEntryNodeIndex++);	// Navigate to the second child node of the entry
			if(currentEntryNode == null 														// if the entry does NOT have a second child node
			|| !(TAG_VALUE.equals(currentEntryNode.getNodeName()))		// or the second child is NOT the value
			|| !(currentEntryNode.hasChildNodes())) { return null; }							// or the value does NOT have child node
			Object value = parseData(currentEntryNode.getFirstChild(), valueType);// Parse the value
			
			// Any entry that fails to parse rejects the whole map, never just skipping that entry.
			if(key == null || value == null) { return null; }
			
			map.put(key, value);										// add the entry in the map
			currentNode = nodeList.item(currentNodeIndex++);			// Navigate to the next child node
		}		
		return map;
	}
	
	private static Collection<?> parseCollection(Node node) {
		if(node == null 				// if there is no Node defined
		|| !(TAG_COLLECTION.equals(node.getNodeName()))		// if the Node is not a Collection
		|| !(node.hasAttributes()) 			// if this Node does not have Attribute
		|| !(node.hasChildNodes())) 	{ return null; }	// if this Node has NO child
		Node typeNode = node.getAttributes().getNamedItem(TAG_TYPE);// parse the type of the collection
		if(typeNode == null) { return null; }				// the type of the collection is void
		String type = typeNode.getNodeValue();// get the type of the collection
		
		NodeList nodeList = node.getChildNodes();			// Get the node list of items
		int currentNodeIndex = 0;							// initialize the current node index
		Node currentNode = nodeList.item(currentNodeIndex++);		// initialize the current node
		
		// Instantiate the collection at first
		Collection<Object> collection = new ArrayList<Object>(nodeList.getLength());
		
		// As with maps, reading ends at the first child that is not a non-empty item.
		while(currentNode != null 								// if currentNode is defined
		&& (TAG_ITEM.equals(currentNode.getNodeName())) 	// currentNode is an item
		&& (currentNode.hasChildNodes())) {									// currentNode has children
			// parse item
			Object item = parseData(currentNode.getFirstChild(), type);// Parse the item
			if(item == null) { return null; }
			collection.add(item);										// add the item in the collection
			currentNode = nodeList.item(currentNodeIndex++);	// Navigate to the next child node
		}		
		return collection;
	}
	
	private static List<?> parseList(Node node) {
		if(node == null 				// if there is no Node defined
		|| !(TAG_LIST.equals(node.getNodeName()))		// if the Node is not a List
		|| !(node.hasAttributes()) 			// if this Node does not have Attribute
		|| !(node.hasChildNodes())) 	{ return null; }	// if this Node has NO child
		Node typeNode = node.getAttributes().getNamedItem(TAG_TYPE);// parse the type of the List
		String type;
		if(typeNode == null) { return null; }				// the type of the List is void
		type = typeNode.getNodeValue();						// get the type of the List
		
		Node currentNode;									// the current observed child node (item)
		NodeList nodeList = node.getChildNodes();			// Get the node list of items
		int currentNodeIndex = 0;							// initialize the current node index
		currentNode = nodeList.item(currentNodeIndex++);	// initialize the current node
		
		// Instantiate the list at first
		Object[] array = new Object[nodeList.getLength()];
		
		// Items may appear in any order. Each one is placed at its "index" attribute, so items 0
		// and 2 alone give a list of size 3 (the child count) whose middle slot is null.
		while(currentNode != null 								// if currentNode is defined
		&& (TAG_ITEM.equals(currentNode.getNodeName())) 	// currentNode is an item
		&& (currentNode.hasAttributes())					// current node has attributes
		&& (currentNode.hasChildNodes())) {					// and children

			Node indexNode = currentNode.getAttributes().getNamedItem(TAG_INDEX);// check the index of the
			if(indexNode == null) { return null; }			// item
			
			int index;
			// A missing or non-numeric index makes the whole list parse return null.
			try { index = Integer.parseInt(indexNode.getNodeValue()); }			// get the index of the item
			catch(Exception e) { return null; }
			
			Object item = parseData(currentNode.getFirstChild(), type);	// Parse the item
			if(item == null) { return null; }
			array[index] = item;									// add the item in the list
			currentNode = nodeList.item(currentNodeIndex++);		// Navigate to the next child node
		}
		List<Object> list = new ArrayList<Object>(array.length);
		// Slots that no item filled stay in the list as null. The length is always the number of
		// child nodes.
		for(int i=0; i<array.length; i++) {
			list.add(array[i]);// Generate a dirty ArrayList
		}
		return list;
	}
	
	private static Integer parseInteger(Node node) {
		// Only a text node is accepted. Text that Integer.valueOf rejects, such as "12a" or an
		// empty string, gives null.
		if(node == null || !(node.getNodeType() == Node.TEXT_NODE)) { return null; }
		String text = node.getNodeValue();
		if(text == null) { return null; }
		Integer value;
		try {
			value = Integer.valueOf(text);
		}
		catch(NumberFormatException e) {
			return null;
		}
		return value;
	}
	
	private static String parseString(Node node) {
		if(node == null || !(node.getNodeType() == Node.TEXT_NODE)) { return null; }
		return node.getNodeValue();
	}
	
	private static Boolean parseBoolean(Node node) {
		if(node == null || !(node.getNodeType() == Node.TEXT_NODE)) { return null; }
		String text = node.getNodeValue();
		if(text == null) { return null; }
		// The comparison ignores case, so "TRUE" and "False" both parse. Anything else gives null.
		if(Boolean.TRUE.toString().toLowerCase().equals(text.toLowerCase())) {
			return Boolean.TRUE;
		}
		else if(Boolean.FALSE.toString().toLowerCase().equals(text.toLowerCase())) {
			return Boolean.FALSE;
		}
		else {
			return null;
		}
	}

	
	/************************************************
	 * Data processing algorithms for HTML rendering*
	 ***********************************************/
	
	/**
	 * 	Generates the HTML representation of a conditions
	 *  or results data.
	 * @param data		the data to convert
	 * @return the HTML representation of the specified data
	 */
	@SuppressWarnings("unchecked")
	public static String printDataInHtml(Object data) {
		// List is a Collection, so lists go to the Collection branch first. Both branches render
		// the same way.
		if(data instanceof Integer) {
			return printInteger((Integer)data);
		}
		else if(data instanceof String) {
			return printString((String)data);
		}
		else if(data instanceof Boolean) {
			return printBoolean((Boolean)data);
		}
		else if(data instanceof Map) {
			return printMapHtml((Map<?, ?>)data);
		}
		else if(data instanceof Collection) {
			return printCollectionHtml((Collection)data);
		}
		else if(data instanceof List) {
			return printListHtml((List)data);
		}
		else {
			// Null and unsupported types render as the translated "failed" in red.
			return new StringBuilder("<font color=#FF0000>").append(Translator.translate("failed")).append("</font>").toString();
		}
	}
	
	private static String printMapHtml(Map<?, ?> data) {
		String[] items = new String[data.size()];
		int index = 0;
		int totalLength = 0;
		for(Object key : data.keySet()) {
			items[index] = new StringBuilder("&lt; ").append(printDataInHtml(key)).append(", ").append(printDataInHtml(data.get(key))).append(" &gt;").toString();
			totalLength += items[index].length();
			++index;
		}
		// The map breaks onto separate lines when the summed entry lengths pass 80. For example,
		// three entries of 30 characters total 90 and use "<br>", while two of 30 total 60 and use
		// a space.
		String newLine = totalLength > 80 ? "<br>" : " ";
		String s = new StringBuilder("{").append(newLine).toString();
		
		// Every entry but the last is followed by a comma. The last is written separately so no
		// trailing comma appears, and an empty map prints as "{ }".
		for(index = 0; index < items.length - 1; ++ index) {
			s = new StringBuilder(s).append(items[index]).append(", ").append(newLine).toString();
		}
		if(items.length > 0) {
			s = new StringBuilder(s).append(items[items.length - 1] ).append(newLine).toString();
		}
		
		s = new StringBuilder(s).append("}").toString();
		return s;
	}

	private static String printCollectionHtml(Collection<?> data) {
		String[] items = new String[data.size()];
		int index = 0;
		int totalLength = 0;
		for(Object element : data) {
			items[index] = printDataInHtml(element);
			totalLength += items[index].length();
			++ index;
		}
		// Here too the total length of all items decides the line break, unlike the text form
		// below.
		String newLine = totalLength > 80 ? "<br>" : " ";
		String s = new StringBuilder("(").append(newLine).toString();
		
		for(index = 0; index < items.length - 1; ++ index) {
			s = new StringBuilder(s).append(items[index]).append(", ").append(newLine).toString();
		}
		if(items.length > 0) {
			s = new StringBuilder(s).append(items[items.length - 1]).append(newLine).toString();
		}
		
		s = new StringBuilder(s).append(")").toString();
		
		return s;
	}
	
	private static String printListHtml(List<?> data) {
		return printCollectionHtml(data);
	}
	
	private static String printInteger(Integer data) {
		// Negative integers are shown as the translated "Not possible" instead of the number, in
		// both the HTML and text output.
		if(data < 0) {
			return Translator.translate("Not possible");
		}
		else {
			return data.toString();
		}
	}
	
	private static String printString(String data) {
		return data;
	}

	private static String printBoolean(Boolean data) {
		// The boolean is shown as the translation of "true" or "false".
		return Translator.translate(data.toString());
	}

	/**************************************************
	 * Data processing algorithms for Plain Text      *
	 **************************************************/
	
	public static final String newline = System.getProperty("line.separator");
	
	/**
	 * 	Generates the Plain Text representation of a conditions
	 *  or results data.
	 * @param data		the data to convert
	 * @return the Plain Text representation of the specified data
	 */
	public static String printDataInText(Object data) {
		if(data instanceof Integer) {
			return printInteger((Integer)data);
		}
		else if(data instanceof String) {
			return printString((String)data);
		}
		else if(data instanceof Boolean) {
			return printBoolean((Boolean)data);
		}
		else if(data instanceof Map) {
			return printMapText((Map)data);
		}
		else if(data instanceof Collection) {
			return printCollectionText((Collection)data);
		}
		else if(data instanceof List) {
			return printListText((List)data);
		}
		else {
			return Translator.translate("failed");
		}
	}
	
	@SuppressWarnings("unchecked")
	private static String printMapText(Map<?, ?> data) {
		String[] items = new String[data.size()];
		int index = 0;
		int totalLength = 0;
		for(Object key : data.keySet()) {
			items[index] = new StringBuilder("< ").append(printDataInText(key)).append(", ").append(printDataInText(data.get(key))).append(" >").toString();
			totalLength += items[index].length();
			++index;
		}
		// The platform line separator replaces "<br>" in text output. The break rule is the same
		// 80-character total as in HTML.
		String newLine = totalLength > 80 ? newline : " ";
		String s = new StringBuilder("{").append(newLine).toString();
		
		for(index = 0; index < items.length - 1; ++ index) {
			s = new StringBuilder(s).append(items[index]).append(", ").append(newLine).toString();
		}
		if(items.length > 0) {
			s = new StringBuilder(s).append(items[items.length - 1] ).append(newLine).toString();
		}
		
		s = new StringBuilder(s).append("}").toString();
		return s;
	}
	
	@SuppressWarnings("unchecked")
	private static String printCollectionText(Collection<?> data) {
		String[] items = new String[data.size()];
		int index = 0;
		int maxLength = 0;
		for(Object element : data) {
			items[index] = printDataInText(element);
			maxLength = Math.max(maxLength,items[index].length());
			++index;
		}
		// Collections break lines only when one single item is longer than 80 characters. Three
		// items of 30 characters stay on one line.
		String newLine = maxLength > 80 ? newline : " ";
		String s = new StringBuilder("(").append(newLine).toString();
		
		for(index = 0; index < items.length - 1; ++ index) {
			s = new StringBuilder(s).append(items[index]).append(", ").append(newLine).toString();
		}
		if(items.length > 0) {
			s = new StringBuilder(s).append(items[items.length - 1]).append(newLine).toString();
		}
		
		s = new StringBuilder(s).append(")").toString();
		
		return s;
	}
	
	private static String printListText(List<?> data) {
		return printCollectionText(data);
	}
	
}
