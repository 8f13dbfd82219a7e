/*
 * Holds a sound's url and fetches the file lazily. b() downloads it through the resolver into
 * tempDir and passes the file to the callback, and c() then returns that file.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WACallback;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WASound;

import resolver.ImageResolver;

import java.io.File;

import org.w3c.dom.Element;

/**
 * A sound element (url, type); b() downloads it once into tempDir.
 */
public class WASoundImpl implements WASound {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final ImageResolver resolver;
    private final File tempDir;
    private File file;

    public WASoundImpl(Element soundElem, ImageResolver resolver, File tempDir) {
        this.url = soundElem.getAttribute("url");
        this.resolver = resolver;
        this.tempDir = tempDir;
    }

    public final synchronized void b(WACallback callback) {
        // Does nothing when the file is already downloaded or the element had no url; in both
        // cases the callback is not called.
        if (file == null && !url.isEmpty()) {
            try {
                file = resolver.download(url, tempDir);
                WACallbackImpl.done(callback, file);
            } catch (WAException e) {
                // Clearing the file on failure lets a later b() call try again. The callback is
                // not told of the failure.
                file = null;
            }
        }
    }

    public final File c() {
        // Stays null until a download succeeds.
        return file;
    }

    public final String e() {
        return url;
    }
}
