/*
 * Reads the topic and msg attributes of a futuretopic element once at construction; c() returns
 * the topic and b() the message, each the empty string when its attribute is absent.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAFutureTopic;

import org.w3c.dom.Element;

/** A futuretopic element (topic, msg). */
public class WAFutureTopicImpl implements WAFutureTopic {
    private static final long serialVersionUID = 1L;
    private final String topic;
    private final String message;

    public WAFutureTopicImpl(Element topicElem) {
        this.topic = topicElem.getAttribute("topic");
        this.message = topicElem.getAttribute("msg");
    }

    public final String c() {
        return topic;
    }

    public final String b() {
        return message;
    }
}
