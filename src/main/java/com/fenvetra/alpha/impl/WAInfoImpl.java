/*
 * Reads an info element's text attribute and builds its content items through
 * WAQueryResultImpl.contents, which keeps the recognised child elements in document order and
 * drops the rest; images among them get the resolver and temp directory for later download.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.visitor.Visitable;

import resolver.ImageResolver;

import java.io.File;

import org.w3c.dom.Element;

/** An info element: its text and its img, link and units children in order. */
public class WAInfoImpl implements WAInfo {
    private static final long serialVersionUID = 1L;
    private final String text;
    private final Visitable[] contents;

    public WAInfoImpl(Element infoElem, ImageResolver resolver, File tempDir) {
        this.text = infoElem.getAttribute("text");
        this.contents = WAQueryResultImpl.contents(infoElem, resolver, tempDir);
    }

    public final Visitable[] b() {
        return contents;
    }

    public final String c() {
        return text;
    }
}
