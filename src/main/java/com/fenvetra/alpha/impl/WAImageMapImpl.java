/*
 * Turns the rect children of an imagemap element into parallel arrays indexed by area, so entry i
 * of rects, queries, urls, titles, initial and details all describe the same area. The accessors
 * return those arrays themselves, not copies, and the only state that changes is the selected
 * index kept by q, r and k.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAImageMap;

import java.util.List;

import org.w3c.dom.Element;

/**
 * An imagemap element: one rect child (left, top, right, bottom, query, url, title, details,
 * handle, initial) per clickable area. One area at a time can be selected (c(), -1 for none).
 */
public class WAImageMapImpl implements WAImageMap {
    private static final long serialVersionUID = 1L;

    private final int[][] rects;
    private final String[] queries;
    private final String[] urls;
    private final String[] titles;
    private final boolean[] initial;
    private final String[][] details;
    private int selected = -1;

    public WAImageMapImpl(Element mapElem) {
        // Only direct rect children count; with none, every array has length 0.
        List<Element> list = WAQueryResultImpl.children(mapElem, "rect");
        int size = list.size();
        rects = new int[size][];
        queries = new String[size];
        urls = new String[size];
        titles = new String[size];
        initial = new boolean[size];
        details = new String[size][];
        for (int i = 0; i < size; i++) {
            Element rect = list.get(i);
            // Missing or non-integer coordinates read as 0 through intAttr.
            rects[i] = new int[]{WAQueryResultImpl.intAttr(rect, "left"), WAQueryResultImpl.intAttr(rect, "top"),
                    WAQueryResultImpl.intAttr(rect, "right"), WAQueryResultImpl.intAttr(rect, "bottom")};
            queries[i] = rect.getAttribute("query");
            urls[i] = rect.getAttribute("url");
            titles[i] = rect.getAttribute("title");
            // Only the exact value "true" marks an area initial; "True" or no attribute gives
            // false.
            initial[i] = "true".equals(rect.getAttribute("initial"));
            details[i] = new String[]{rect.getAttribute("details"), rect.getAttribute("handle")};
        }
    }

    public final int l() {
        return rects.length;
    }

    /** {x1, y1, x2, y2} per area. */
    public final int[][] f() {
        return rects;
    }

    public final String[] e() {
        return queries;
    }

    public final String[] j() {
        return urls;
    }

    public final String[] h() {
        return titles;
    }

    public final boolean[] p() {
        return initial;
    }

    /** {details text, element handle} per area. */
    public final String[][] g() {
        return details;
    }

    public final int c() {
        return selected;
    }

    /**
     * Stores index as given, with no range check; k() then counts any value of 0 or more as a
     * selection.
     */
    public final void q(int index) {
        selected = index;
    }

    public final void r() {
        selected = -1;
    }

    public final boolean k() {
        return selected >= 0;
    }
}
