/*
 * Keeps the text attribute of a note element; getText() returns it, or the empty string when the
 * attribute is absent.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WANote;

import org.w3c.dom.Element;

/** A note element (text). */
public class WANoteImpl implements WANote {
    private static final long serialVersionUID = 1L;
    private final String text;

    public WANoteImpl(Element noteElem) {
        this.text = noteElem.getAttribute("text");
    }

    public final String getText() {
        return text;
    }
}
