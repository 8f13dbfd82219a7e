package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAAssumption;
import com.fenvetra.alpha.WAImage;

import resolver.ImageResolver;

import java.io.File;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An assumption element (type, template, count, current: 1-based) with one value child
 * (name, desc, input) per choice and, for diagrams, an img.
 */
public class WAAssumptionImpl implements WAAssumption {
    private static final long serialVersionUID = 1L;

    private final String type;
    private final String template;
    private final String word;
    private final int count;
    private final int current;
    private final String[] inputs;
    private final String[] descriptions;
    private final WAImage image;

    public WAAssumptionImpl(Element assumptionElem, ImageResolver resolver, File tempDir) {
        this.type = assumptionElem.getAttribute("type");
        this.template = assumptionElem.getAttribute("template");
        this.word = assumptionElem.getAttribute("word");
        List<Element> values = WAQueryResultImpl.children(assumptionElem, "value");
        this.count = assumptionElem.hasAttribute("count") ? WAQueryResultImpl.intAttr(assumptionElem, "count") : values.size();
        this.current = assumptionElem.hasAttribute("current") ? WAQueryResultImpl.intAttr(assumptionElem, "current") : 1;
        this.inputs = new String[values.size()];
        this.descriptions = new String[values.size()];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = values.get(i).getAttribute("input");
            descriptions[i] = values.get(i).getAttribute("desc");
        }
        Element img = WAQueryResultImpl.child(assumptionElem, "img");
        this.image = img == null ? null : new WAImageImpl(img, resolver, tempDir);
    }

    public final String getType() {
        return type;
    }

    public final int getCount() {
        return count;
    }

    public final String[] g() {
        return inputs;
    }

    public final String[] e() {
        return descriptions;
    }

    public final int c() {
        return current;
    }

    public final String h() {
        return template;
    }

    public final String getWord() {
        return word;
    }

    public final WAImage f() {
        return image;
    }
}
