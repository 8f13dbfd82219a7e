package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WACallback;
import com.fenvetra.alpha.visitor.Visitable;

import resolver.ImageResolver;

import java.io.File;

import org.w3c.dom.Element;

/** A banner element: its img, link and plaintext children in order; b() downloads the images. */
public class WABannerImpl implements WABanner {
    private static final long serialVersionUID = 1L;
    private final Visitable[] contents;

    public WABannerImpl(Element bannerElem, ImageResolver resolver, File tempDir) {
        this.contents = WAQueryResultImpl.contents(bannerElem, resolver, tempDir);
    }

    public final void b(WACallback callback) {
        WAQueryResultImpl.download(contents, callback);
    }

    public final Visitable[] c() {
        return contents;
    }
}
