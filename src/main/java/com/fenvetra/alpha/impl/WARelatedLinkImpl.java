/*
 * Copies the four attributes of a related-link element into strings at construction. Each getter
 * returns one of them unchanged, with no further tie to the DOM element.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WARelatedLink;

import org.w3c.dom.Element;

/** A relatedlink element (url, title, source, excerpt). */
public class WARelatedLinkImpl implements WARelatedLink {
    private static final long serialVersionUID = 1L;
    private final String url;
    private final String title;
    private final String source;
    private final String excerpt;

    public WARelatedLinkImpl(Element linkElem) {
        // DOM getAttribute yields an empty string for a missing attribute, so none of these fields
        // is null.
        this.url = linkElem.getAttribute("url");
        this.title = linkElem.getAttribute("title");
        this.source = linkElem.getAttribute("source");
        this.excerpt = linkElem.getAttribute("excerpt");
    }

    public final String g() {
        return url;
    }

    public final String f() {
        return title;
    }

    public final String e() {
        return source;
    }

    public final String b() {
        return excerpt;
    }
}
