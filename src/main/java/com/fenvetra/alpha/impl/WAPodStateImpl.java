/*
 * Models one pod state as parallel arrays of choice names and inputs plus a current index: a state
 * element gives one choice, a statelist several. l() picks another choice by changing a copy made
 * through the copy constructor, which clones both arrays, never this instance.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAPodState;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A pod state: a state element (name, input) is one choice; a statelist element (value, its
 * state children) is several, value naming the current one. stepbystep="true" marks the
 * step-by-step state.
 */
public class WAPodStateImpl implements WAPodState {
    private static final long serialVersionUID = 1L;

    private String[] names;
    private String[] inputs;
    private int current;
    private long id;
    private boolean stepByStep;

    /**
     * Name and input are both the given input, with current 0 and not step-by-step.
     */
    public WAPodStateImpl(String input, long id) {
        this.names = new String[]{input};
        this.inputs = new String[]{input};
        this.id = id;
    }

    public WAPodStateImpl(WAPodState state) {
        // state must be a WAPodStateImpl, or the cast throws ClassCastException.
        WAPodStateImpl other = (WAPodStateImpl) state;
        this.names = other.names.clone();
        this.inputs = other.inputs.clone();
        this.current = other.current;
        this.id = other.id;
        this.stepByStep = other.stepByStep;
    }

    WAPodStateImpl(Element stateElem, long id) {
        // For a single state element the list holds the element itself, so its own name and input
        // form the one choice.
        List<Element> choices = "statelist".equals(stateElem.getNodeName())
                ? WAQueryResultImpl.children(stateElem, "state") : Collections.singletonList(stateElem);
        names = new String[choices.size()];
        inputs = new String[choices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = choices.get(i).getAttribute("name");
            inputs[i] = choices.get(i).getAttribute("input");
            // With no match current stays 0, and with duplicate names the last match wins; value
            // "More" over states "Less" and "More" gives current 1.
            if (names[i].equals(stateElem.getAttribute("value"))) {
                current = i;
            }
        }
        this.id = id;
        this.stepByStep = "true".equals(stateElem.getAttribute("stepbystep"));
    }

    public final String[] h() {
        return names;
    }

    public final String[] getInputs() {
        return inputs;
    }

    public final int getCurrentIndex() {
        return current;
    }

    public final long getID() {
        return id;
    }

    public final boolean k() {
        return stepByStep;
    }

    /** This state with choice index made current. */
    public final WAPodStateImpl l(int index) {
        // Rejects indexes outside 0 to length - 1 before any copy is made.
        if (index < 0 || index >= inputs.length) {
            throw new IllegalArgumentException("no pod state choice " + index);
        }
        WAPodStateImpl state = new WAPodStateImpl(this);
        state.current = index;
        return state;
    }
}
