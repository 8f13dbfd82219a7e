/*
 * Holds the text and url attributes of a link element, read once; c() gives the text and e() the
 * url, empty strings when absent.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WALink;

import org.w3c.dom.Element;

/** A link element (text, url). */
public class WALinkImpl implements WALink {
    private static final long serialVersionUID = 1L;
    private final String text;
    private final String url;

    public WALinkImpl(Element linkElem) {
        this.text = linkElem.getAttribute("text");
        this.url = linkElem.getAttribute("url");
    }

    public final String c() {
        return text;
    }

    public final String e() {
        return url;
    }
}
