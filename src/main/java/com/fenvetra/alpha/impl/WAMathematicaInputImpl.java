/*
 * Wraps the text content of an minput element, as built by WAQueryResultImpl.contents, and returns
 * it unchanged from c().
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAMathematicaInput;

public class WAMathematicaInputImpl implements WAMathematicaInput {
    private static final long serialVersionUID = 1L;
    private final String text;

    public WAMathematicaInputImpl(String text) {
        this.text = text;
    }

    public final String c() {
        return text;
    }
}
