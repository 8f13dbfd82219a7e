/*
 * Builds a pod from its XML element and can rebuild itself: read() fills every content field,
 * first in the constructor and again in f() once the async URL answers. Child items get the same
 * ImageResolver and temp directory, so their images download later through b(), which
 * WAQueryResultImpl.b calls for each pod. collapsed is the one field read() leaves alone, so a
 * collapse set through x() survives an async fetch. hashCode() changes when read() replaces the
 * subpod array or an image arrives.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WACallback;
import com.fenvetra.alpha.WADefinition;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.WANote;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.WASound;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.visitor.Visitable;

import resolver.ImageResolver;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A pod element (title, id, position, error, async) with its subpods, states, infos,
 * definitions, notes and sounds. A pod with an async URL has no content until f() fetches it.
 */
public class WAPodImpl implements WAPod {
    private static final long serialVersionUID = 1L;

    private final ImageResolver resolver;
    private final File tempDir;
    private String title;
    private String id;
    private int position;
    private boolean error;
    private String asyncUrl;
    private boolean collapsed;
    private WASubpod[] subpods;
    private WAPodState[] states;
    private WAInfo[] infos;
    private WADefinition[] definitions;
    private WANote[] notes;
    private WASound[] sounds;

    public WAPodImpl(Element podElem, ImageResolver resolver, File tempDir) {
        this.resolver = resolver;
        this.tempDir = tempDir;
        read(podElem);
    }

    private void read(Element podElem) {
        title = podElem.getAttribute("title");
        id = podElem.getAttribute("id");
        // Position is 0 when missing or not an integer; WAQueryResultImpl.T and its merge order
        // pods by it.
        position = WAQueryResultImpl.intAttr(podElem, "position");
        error = "true".equals(podElem.getAttribute("error"));
        // null, not "", when there is no async attribute; f() takes null as nothing to fetch.
        asyncUrl = WAQueryResultImpl.attrOrNull(podElem, "async");
        List<Element> list = WAQueryResultImpl.children(podElem, "subpod");
        subpods = new WASubpod[list.size()];
        for (int i = 0; i < subpods.length; i++) {
            subpods[i] = new WASubpodImpl(list.get(i), resolver, tempDir);
        }
        // Every element child of states becomes a state, state and statelist alike; a pod without
        // states gets an empty array.
        Element statesElem = WAQueryResultImpl.child(podElem, "states");
        list = statesElem == null ? Collections.<Element>emptyList() : WAQueryResultImpl.elements(statesElem);
        states = new WAPodState[list.size()];
        for (int i = 0; i < states.length; i++) {
            // The state's index in the list serves as its id.
            states[i] = new WAPodStateImpl(list.get(i), i);
        }
        // Each group reads only the first infos, definitions, notes or sounds element, and an
        // absent group gives an empty array.
        list = WAQueryResultImpl.grandchildren(podElem, "infos", "info");
        infos = new WAInfo[list.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new WAInfoImpl(list.get(i), resolver, tempDir);
        }
        list = WAQueryResultImpl.grandchildren(podElem, "definitions", "definition");
        definitions = new WADefinition[list.size()];
        for (int i = 0; i < definitions.length; i++) {
            definitions[i] = new WADefinitionImpl(list.get(i));
        }
        list = WAQueryResultImpl.grandchildren(podElem, "notes", "note");
        notes = new WANote[list.size()];
        for (int i = 0; i < notes.length; i++) {
            notes[i] = new WANoteImpl(list.get(i));
        }
        list = WAQueryResultImpl.grandchildren(podElem, "sounds", "sound");
        sounds = new WASound[list.size()];
        for (int i = 0; i < sounds.length; i++) {
            sounds[i] = new WASoundImpl(list.get(i), resolver, tempDir);
        }
    }

    public final String u() {
        return title;
    }

    public final String j() {
        return id;
    }

    public final int r() {
        return position;
    }

    public final int p() {
        return subpods.length;
    }

    public final WASubpod[] t() {
        return subpods;
    }

    public final WAPodState[] q() {
        return states;
    }

    public final WAInfo[] k() {
        return infos;
    }

    public final WADefinition[] h() {
        return definitions;
    }

    public final WANote[] l() {
        return notes;
    }

    public final WASound[] s() {
        return sounds;
    }

    public final String g() {
        return asyncUrl;
    }

    /**
     * A URL set here is fetched by the next f(); null makes f() return at once.
     */
    public final void w(String asyncUrl) {
        this.asyncUrl = asyncUrl;
    }

    /**
     * Fetches the async URL and takes the pod it answers (a pod root, or the first pod of a
     * queryresult root) in place of this one's content; then downloads its images.
     */
    public final synchronized void f(WACallback callback) throws WAException {
        if (asyncUrl == null) {
            return;
        }
        Element root = WAQueryResultImpl.parse(resolver.fetch(asyncUrl));
        // The answer may be a bare pod or a queryresult; for the latter only its first pod child
        // is used.
        Element podElem = "pod".equals(root.getNodeName()) ? root : WAQueryResultImpl.child(root, "pod");
        if (podElem == null) {
            throw new WAException("no pod in the answer of " + asyncUrl);
        }
        // A fetch or parse failure throws before this point, so the pod keeps its old content and
        // its URL; read() then replaces every content array, so arrays handed out earlier still
        // hold the old items.
        read(podElem);
        // Cleared after read(), which copied the answer's own async attribute, so the pod fetches
        // once and a second f() returns at once.
        asyncUrl = null;
        b(callback);
    }

    public final void b(WACallback callback) throws WAException {
        for (WASubpod subpod : subpods) {
            // Only the top-level images of each subpod's contents are fetched, each at most once
            // by WAImageImpl.b; the subpod's h() image follows when present.
            WAQueryResultImpl.download(((WASubpodImpl) subpod).e(), callback);
            if (((WASubpodImpl) subpod).h() != null) {
                ((WAImageImpl) ((WASubpodImpl) subpod).h()).b(callback);
            }
        }
    }

    public final boolean c() {
        return collapsed;
    }

    public final void x(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Follows what the pod's row shows: its subpods, and which of their images have arrived.
     * ResultsAdapter builds the row again once this changes, so a pod shown before its images (or
     * its async content) came is shown again with them.
     */
    @Override
    public int hashCode() {
        // Starting from the array's identity makes a new array from read() change the hash even
        // with the same images; one subpod with one arrived content image and no h() image gives
        // 31 * (31 * identity + 1) + 0.
        int hash = System.identityHashCode(subpods);
        for (WASubpod subpod : subpods) {
            for (Visitable content : ((WASubpodImpl) subpod).e()) {
                hash = 31 * hash + arrived(content);
            }
            // arrived(null) is 0, since null is no instance, so a subpod without h() adds only the
            // multiplier.
            hash = 31 * hash + arrived(((WASubpodImpl) subpod).h());
        }
        return hash;
    }

    private static int arrived(Object image) {
        // 1 only for a WAImageImpl whose file is set; other content kinds and pending or failed
        // images count 0.
        return image instanceof WAImageImpl && ((WAImageImpl) image).f() != null ? 1 : 0;
    }

    /** An error pod is not shown. */
    public final boolean v() {
        return error;
    }
}
