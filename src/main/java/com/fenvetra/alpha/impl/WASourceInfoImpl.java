/*
 * Keeps a source element's url and text attributes as two strings; c() returns the url and b() the
 * text, held in the field named title.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WASourceInfo;

import org.w3c.dom.Element;

/** A source element (url, text). */
public class WASourceInfoImpl implements WASourceInfo {
    private static final long serialVersionUID = 1L;
    private final String url;
    private final String title;

    public WASourceInfoImpl(Element sourceElem) {
        this.url = sourceElem.getAttribute("url");
        this.title = sourceElem.getAttribute("text");
    }

    public final String c() {
        return url;
    }

    public final String b() {
        return title;
    }
}
