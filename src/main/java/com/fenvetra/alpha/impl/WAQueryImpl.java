package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAQuery;

/**
 * A query: the engine's default parameters plus its own. A URL-only query starts empty and takes
 * its parameters from l(url).
 */
public class WAQueryImpl extends WAQueryParametersImpl implements WAQuery {
    private static final long serialVersionUID = 1L;

    public WAQueryImpl(WAQueryParametersImpl engine, boolean urlOnly) {
        super(urlOnly ? new WAQueryParametersImpl() : engine);
    }

    public final WAQueryImpl copy() {
        return new WAQueryImpl(this, false);
    }
}
