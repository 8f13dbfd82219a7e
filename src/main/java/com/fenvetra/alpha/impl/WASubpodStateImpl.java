package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.WASubpodState;

import org.w3c.dom.Element;

/** A subpod's state, read like a pod state; h() is what a query submits for it. */
public class WASubpodStateImpl implements WASubpodState {
    private static final long serialVersionUID = 1L;
    private final WAPodStateImpl state;

    WASubpodStateImpl(Element stateElem, long id) {
        this.state = new WAPodStateImpl(stateElem, id);
    }

    public final String[] g() {
        return state.h();
    }

    public final int c() {
        return state.getCurrentIndex();
    }

    public final WAPodState h() {
        return state;
    }

    /** The current choice's name. */
    public final String e() {
        return state.h()[state.getCurrentIndex()];
    }

    public final String[] f() {
        return state.getInputs();
    }
}
