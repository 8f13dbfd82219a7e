package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WADefinition;

import org.w3c.dom.Element;

/** A definition element (word, desc). */
public class WADefinitionImpl implements WADefinition {
    private static final long serialVersionUID = 1L;
    private final String word;
    private final String description;

    public WADefinitionImpl(Element definitionElem) {
        this.word = definitionElem.getAttribute("word");
        this.description = definitionElem.getAttribute("desc");
    }

    public final String getWord() {
        return word;
    }

    public final String getDescription() {
        return description;
    }
}
