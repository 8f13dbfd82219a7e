/*
 * Holds one image of an answer and fetches its file on demand: the constructor only reads
 * attributes, and b() downloads through the ImageResolver into tempDir and reports the file to the
 * callback. Because b() is synchronized and checks file first, two concurrent callers do not fetch
 * the same image twice.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WACallback;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAImage;

import resolver.ImageResolver;

import java.io.File;

import org.w3c.dom.Element;

/**
 * An image element (src, alt, title, width, height). b() downloads it once into tempDir; f()
 * is null until then, or when the download failed.
 */
public class WAImageImpl implements WAImage {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final String alt;
    private final int[] size;
    private final ImageResolver imageResolver;
    private final File tempDir;
    private File file;

    public WAImageImpl(Element imgElem, ImageResolver imageResolver, File tempDir) {
        this.url = imgElem.getAttribute("src");
        this.alt = imgElem.getAttribute("alt");
        // A width or height that is missing or not a whole number becomes 0 through intAttr.
        this.size = new int[]{WAQueryResultImpl.intAttr(imgElem, "width"), WAQueryResultImpl.intAttr(imgElem, "height")};
        this.imageResolver = imageResolver;
        this.tempDir = tempDir;
    }

    public final synchronized void b(WACallback callback) {
        // Skips an image with an empty src, and one whose file already arrived.
        if (file == null && !url.isEmpty()) {
            try {
                file = imageResolver.download(url, tempDir);
                WACallbackImpl.done(callback, file);
            } catch (WAException e) {
                // A failure leaves file null, so a later b() tries again; the callback is not told
                // of it.
                file = null;
            }
        }
    }

    public final File f() {
        return file;
    }

    /** {width, height} in pixels. */
    public final int[] e() {
        return size;
    }

    public final boolean sameImage(WAImage other) {
        // Only src and alt count, not size or download state, and an image of any other WAImage
        // class is never the same.
        return other instanceof WAImageImpl && url.equals(((WAImageImpl) other).url) && alt.equals(((WAImageImpl) other).alt);
    }
}
