/*
 * Turns a subpod element into a view of its parts, all built once in the constructor through
 * WAQueryResultImpl helpers: the contents, the states, the step-by-step image and step count, and
 * a shortcut to the image map among the contents. Only stepsShown changes afterwards, through p().
 * c() compares two subpods by title and contents, item by item.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAImageMap;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.WASubpodState;
import com.fenvetra.alpha.visitor.Visitable;

import resolver.ImageResolver;

import java.io.File;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A subpod element (title): its img, plaintext, imagemap and minput contents, its states, and
 * an optional stepbystep child (steps: the count) holding the steps' img.
 */
public class WASubpodImpl implements WASubpod {
    private static final long serialVersionUID = 1L;

    private final String title;
    private final Visitable[] contents;
    private final WASubpodState[] states;
    private final WAImage stepImage;
    private final int steps;
    private final WAImageMap imageMap;
    /**
     * Records whether the step-by-step view is open. It starts false and only p() sets it.
     */
    private boolean stepsShown;

    public WASubpodImpl(Element subpodElem, ImageResolver resolver, File tempDir) {
        this.title = subpodElem.getAttribute("title");
        this.contents = WAQueryResultImpl.contents(subpodElem, resolver, tempDir);
        this.states = subpodStates(WAQueryResultImpl.child(subpodElem, "states"));
        Element stepElem = WAQueryResultImpl.child(subpodElem, "stepbystep");
        Element stepImg = stepElem == null ? null : WAQueryResultImpl.child(stepElem, "img");
        this.stepImage = stepImg == null ? null : new WAImageImpl(stepImg, resolver, tempDir);
        // Without a stepbystep child the count is 0, so k() reports no steps.
        this.steps = stepElem == null ? 0 : WAQueryResultImpl.intAttr(stepElem, "steps");
        WAImageMap map = null;
        // The loop has no break, so with several image maps among the contents the last one wins.
        // With none, imageMap stays null.
        for (Visitable content : contents) {
            if (content instanceof WAImageMap) {
                map = (WAImageMap) content;
            }
        }
        this.imageMap = map;
    }

    private static WASubpodState[] subpodStates(Element statesElem) {
        // A subpod without a states child gets null, not an empty array, so callers of f() must
        // check for null.
        if (statesElem == null) {
            return null;
        }
        List<Element> list = WAQueryResultImpl.elements(statesElem);
        WASubpodState[] result = new WASubpodState[list.size()];
        for (int i = 0; i < result.length; i++) {
            // Each state gets its position as its id; for example, the third child gets 2.
            result[i] = new WASubpodStateImpl(list.get(i), i);
        }
        return result;
    }

    public final Visitable[] e() {
        return contents;
    }

    public final WASubpodState[] f() {
        return states;
    }

    public final String g() {
        return title;
    }

    public final WAImage h() {
        return stepImage;
    }

    public final WAImageMap j() {
        return imageMap;
    }

    public final boolean k() {
        // A single step counts as none: steps 1 gives false, steps 2 gives true.
        return steps > 1;
    }

    public final boolean l() {
        return stepsShown;
    }

    public final void p(boolean shown) {
        stepsShown = shown;
    }

    /** Same title and same contents: texts equal, images the same image. */
    public final boolean c(WASubpodImpl other) {
        // A null other, a different title or a different content count returns false before any
        // item is compared. Titles come from getAttribute and so are never null.
        if (other == null || !title.equals(other.title) || contents.length != other.contents.length) {
            return false;
        }
        for (int i = 0; i < contents.length; i++) {
            if (!WAQueryResultImpl.same(contents[i], other.contents[i])) {
                return false;
            }
        }
        return true;
    }
}
