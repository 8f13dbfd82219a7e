/*
 * Wraps the text content of a plaintext element, built by WAQueryResultImpl.contents, returning it
 * unchanged from c().
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAPlainText;

public class WAPlainTextImpl implements WAPlainText {
    private static final long serialVersionUID = 1L;
    private final String text;

    public WAPlainTextImpl(String text) {
        this.text = text;
    }

    public final String c() {
        return text;
    }
}
