/*
 * Turns a warning DOM element into a type (its tag name), a text attribute, and name/value pairs
 * for every other attribute.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAWarning;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class WAWarningImpl implements WAWarning {
	private static final long serialVersionUID = 2599384508960192266L;
	
	public static final WAWarningImpl[] EMPTY_WARNINGS
					= new WAWarningImpl[0];
	public static final String[][] EMPTY_ATTRIBUTES
					= new String[0][2];
	
	private String type;
	private String text;
	/**
	 * Stays the shared empty array when the element has no attributes besides text.
	 */
	private String[][] attributes = EMPTY_ATTRIBUTES;
	
	public WAWarningImpl(Element warningElem) {
		type = warningElem.getNodeName();
		text = warningElem.getAttribute("text");
		
		ArrayList<String[]> attrsList = new ArrayList<String[]>();
		final NamedNodeMap nodes = warningElem.getAttributes();
		final int size = nodes.getLength();
		Node node;
		String name;
		
		for (int i = 0; i < size; i++) {
			node = nodes.item(i);
			name = node.getNodeName();
			
			if (!name.equals("text")) {
				// Pairs keep the order of the element's attribute map. The text attribute is left
				// out because it already lives in the text field.
				attrsList.add(new String[] { name, node.getNodeValue() });
			}
		}
		
		if (!attrsList.isEmpty()) {
			attributes = attrsList.toArray(new String[attrsList.size()][2]);
		}
	}
	
	public final String getText() {
		return text;
	}

	public final String getType() {
		return type;
	}
}
