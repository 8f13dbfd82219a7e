/*
 * Keeps the topic, desc and url attributes of a generalization element, read through
 * WAQueryResultImpl.attrOrNull, so an absent attribute stays null while a present but empty one
 * stays the empty string.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAGeneralization;

import org.w3c.dom.Element;

/** A generalization element (topic, desc, url); a missing attribute reads as null. */
public class WAGeneralizationImpl implements WAGeneralization {
    private static final long serialVersionUID = 1L;
    private final String topic;
    private final String description;
    private final String url;

    public WAGeneralizationImpl(Element generalizationElem) {
        this.topic = WAQueryResultImpl.attrOrNull(generalizationElem, "topic");
        this.description = WAQueryResultImpl.attrOrNull(generalizationElem, "desc");
        this.url = WAQueryResultImpl.attrOrNull(generalizationElem, "url");
    }

    /**
     * The desc attribute; like c() and e() it may be null, so callers must test before use.
     */
    public final String b() {
        return description;
    }

    public final String c() {
        return topic;
    }

    public final String e() {
        return url;
    }
}
