/*
 * Builds a reinterpret warning from a DOM element. The superclass reads the shared warning data,
 * then the constructor copies the new attribute and the text of each alternative child in document
 * order. The getters return those fields.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAReinterpretWarning;

import java.util.List;

import org.w3c.dom.Element;

/** A reinterpret warning: the interpretation used (new) and alternative children. */
public class WAReinterpretWarningImpl extends WAWarningImpl implements WAReinterpretWarning {
    private static final long serialVersionUID = 1L;
    private final String interpretation;
    private final String[] alternatives;

    public WAReinterpretWarningImpl(Element warningElem) {
        super(warningElem);
        this.interpretation = warningElem.getAttribute("new");
        // There is one array slot per alternative child, kept in the same order. With no such
        // child the array is empty, not null.
        List<Element> list = WAQueryResultImpl.children(warningElem, "alternative");
        this.alternatives = new String[list.size()];
        for (int i = 0; i < alternatives.length; i++) {
            alternatives[i] = list.get(i).getTextContent();
        }
    }

    public final String f() {
        return interpretation;
    }

    /**
     * Returns the internal array itself, so a caller's changes to it show in this object.
     */
    public final String[] e() {
        return alternatives;
    }
}
