/*
 * Reads a related-example element once, turning three attributes into strings. The img child that
 * WAQueryResultImpl.child finds, if any, becomes a WAImageImpl sharing the caller's resolver and
 * temporary directory.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WARelatedExample;

import resolver.ImageResolver;

import java.io.File;

import org.w3c.dom.Element;

/** A relatedexample element (input, desc, category) with the category's img. */
public class WARelatedExampleImpl implements WARelatedExample {
    private static final long serialVersionUID = 1L;
    private final String input;
    private final String description;
    private final String category;
    private final WAImage image;

    public WARelatedExampleImpl(Element exampleElem, ImageResolver resolver, File tempDir) {
        // DOM getAttribute gives an empty string for a missing attribute, so these three fields
        // are never null.
        this.input = exampleElem.getAttribute("input");
        this.description = exampleElem.getAttribute("desc");
        this.category = exampleElem.getAttribute("category");
        Element img = WAQueryResultImpl.child(exampleElem, "img");
        // An example without an img child leaves image null, so callers of c() must check for
        // null.
        this.image = img == null ? null : new WAImageImpl(img, resolver, tempDir);
    }

    public final String b() {
        return category;
    }

    public final String f() {
        return input;
    }

    public final String e() {
        return description;
    }

    public final WAImage c() {
        return image;
    }
}
