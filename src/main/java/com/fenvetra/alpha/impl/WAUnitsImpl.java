/*
 * Builds a unit list and an optional image from a units DOM element, and compares two such objects
 * field by field. The constructor sizes two parallel name arrays from the count attribute and
 * fills them from the unit children in document order. sameUnits treats two objects as equal only
 * when both name arrays and the image match.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAUnits;

import resolver.ImageResolver;

import java.io.File;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WAUnitsImpl implements WAUnits {
	private static final long serialVersionUID = -1635250906549142822L;

	private WAImage image;
	private String[] shortNames;
	private String[] longNames;
	
	public WAUnitsImpl(Element unitsElem, ImageResolver imageResolver, File tempDir) {
		try {
			// A missing or non-numeric count throws here and the exception is swallowed, leaving
			// both arrays null so every unit child below is skipped.
			int count = Integer.parseInt(unitsElem.getAttribute("count"));
			this.shortNames = new String[count];
			this.longNames = new String[count];
		} catch (Exception e) {}
		
		final NodeList elements = unitsElem.getChildNodes();
		final int size = elements.getLength();
		int idx = 0;
		Node elem;
		String name;
		
		for (int i = 0; i < size; i++) {
			elem = elements.item(i);
			name = elem.getNodeName();
			
			if ("unit".equals(name)) {
				// Units past count are dropped, and fewer units than count leave trailing null
				// slots.
				if (shortNames != null && idx < shortNames.length
						&& longNames != null && idx < longNames.length) {
					shortNames[idx] = ((Element)elem).getAttribute("short");
					longNames[idx] = ((Element)elem).getAttribute("long");
					idx++;
				}
				
			} else if ("img".equals(name)) {
				// Each img child replaces the previous one, so only the last one is kept.
				image = new WAImageImpl((Element)elem, imageResolver, tempDir);
			}
		}
	}
	
	public final boolean sameUnits(WAUnitsImpl other) {
		if (other != null) {
			// compare long unit names:
			if ((other.longNames == null || longNames == null
					|| !Arrays.equals(other.longNames, longNames))
					&& (other.longNames != null || longNames != null)) {
				return false;
			}
			
			// compare short unit names:
			if ((other.shortNames == null || shortNames == null
					|| !Arrays.equals(other.shortNames, shortNames))
					&& (other.shortNames != null || shortNames != null)) {
				return false;
			}
			
			// compare image:
			if (other.image != null && image != null) {
				if (((WAImageImpl)other.image).sameImage(image)) {
					return true;
				}
			}
			return other.image == null && image == null;
		} else {
			return false;
		}
	}

	public final WAImage getImage() {
		return image;
	}
}
