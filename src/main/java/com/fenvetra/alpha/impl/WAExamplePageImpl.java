/*
 * Holds the category attribute read once from an examplepage element, and b() returns it
 * unchanged; a missing attribute reads as the empty string, as DOM getAttribute gives.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAExamplePage;

import org.w3c.dom.Element;

/** An examplepage element: the example category to show (category). */
public class WAExamplePageImpl implements WAExamplePage {
    private static final long serialVersionUID = 1L;
    private final String category;

    public WAExamplePageImpl(Element pageElem) {
        this.category = pageElem.getAttribute("category");
    }

    public final String b() {
        return category;
    }
}
