/*
 * Parses a query answer's XML into typed parts and keeps them as the query's result, which later
 * answers can change. The constructor reads the root's attributes and builds pods, banners,
 * assumptions and the other lists through the static DOM helpers at the end, which WAPodImpl and
 * the other element classes also use. S, Q, P and R fold a recalculated, generalization,
 * banner-only or pod-state answer into this one, b() downloads pod images and f() deletes
 * downloaded files. T() and the four merge methods are synchronized on this result, so none of
 * them interleave.
 */
package com.fenvetra.alpha.impl;

import app.net.HttpAccess;

import com.fenvetra.alpha.WAAssumption;
import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WACallback;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAExamplePage;
import com.fenvetra.alpha.WAFutureTopic;
import com.fenvetra.alpha.WAGeneralization;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WARelatedExample;
import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.alpha.WASourceInfo;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.WAWarning;
import com.fenvetra.alpha.visitor.Visitable;

import resolver.ImageResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The parsed answer of a query: a queryresult element (success, error, timedout: comma-separated
 * pod titles, recalculate, host, imagehost, server, uploadid) holding pods and the other parts.
 * Later answers (recalculated, generalized, banner-only, pod-state) merge into it.
 */
public class WAQueryResultImpl implements WAQueryResult {
    private static final long serialVersionUID = 1L;

    private final WAQuery query;
    private final HttpAccess http;
    private boolean success;
    private boolean error;
    private String errorMessage = "";
    /**
     * Titles of the pods the server cut off; S() replaces them.
     */
    private String[] timedOut;
    /**
     * The empty string, not null, when the root lacks recalculate, as DOM getAttribute gives.
     */
    private String recalculateUrl;
    private String host;
    private String imageHost;
    private String server;
    private String uploadId;
    private WAPod[] pods;
    private WABanner[] banners;
    private WAAssumption[] assumptions;
    private WAWarning[] warnings;
    private WASourceInfo[] sources;
    private WARelatedExample[] relatedExamples;
    private WARelatedLink[] relatedLinks;
    private String[] didYouMeans;
    private String[] tips;
    private String[] languageMessage;
    private WAFutureTopic futureTopic;
    private WAGeneralization generalization;
    private WAExamplePage examplePage;
    /**
     * Set by U() and read by w(); the constructor leaves it 0.
     */
    private int generalizationRow;

    public WAQueryResultImpl(WAQuery query, byte[] xml, HttpAccess http, File downloadDir) throws WAException {
        this.query = query;
        this.http = http;
        Element root = parse(xml);
        success = "true".equals(root.getAttribute("success"));
        error = "true".equals(root.getAttribute("error"));
        // timedout="Plot,Table" gives {"Plot", "Table"}; an absent or empty attribute gives an
        // empty array rather than {""}.
        timedOut = root.getAttribute("timedout").isEmpty() ? new String[0] : root.getAttribute("timedout").split(",");
        recalculateUrl = root.getAttribute("recalculate");
        host = root.getAttribute("host");
        imageHost = root.getAttribute("imagehost");
        server = root.getAttribute("server");
        uploadId = root.getAttribute("uploadid");
        // An error child marks the result as failed even when the root's error attribute is not
        // "true"; the message is its msg child's text, or its whole text when there is no msg.
        Element errorElem = child(root, "error");
        if (errorElem != null) {
            error = true;
            Element msg = child(errorElem, "msg");
            errorMessage = msg == null ? errorElem.getTextContent() : msg.getTextContent();
        }
        List<Element> list = children(root, "pod");
        pods = new WAPod[list.size()];
        for (int i = 0; i < pods.length; i++) {
            // http serves as each pod's ImageResolver, for later image downloads and async
            // fetches.
            pods[i] = new WAPodImpl(list.get(i), http, downloadDir);
        }
        list = grandchildren(root, "banners", "banner");
        banners = new WABanner[list.size()];
        for (int i = 0; i < banners.length; i++) {
            banners[i] = new WABannerImpl(list.get(i), http, downloadDir);
        }
        list = grandchildren(root, "assumptions", "assumption");
        assumptions = new WAAssumption[list.size()];
        for (int i = 0; i < assumptions.length; i++) {
            assumptions[i] = new WAAssumptionImpl(list.get(i), http, downloadDir);
        }
        Element warningsElem = child(root, "warnings");
        // Every element under warnings becomes a warning; only a reinterpret element gets the
        // reinterpret kind.
        list = warningsElem == null ? new ArrayList<Element>() : elements(warningsElem);
        warnings = new WAWarning[list.size()];
        for (int i = 0; i < warnings.length; i++) {
            warnings[i] = "reinterpret".equals(list.get(i).getNodeName())
                    ? new WAReinterpretWarningImpl(list.get(i)) : new WAWarningImpl(list.get(i));
        }
        list = grandchildren(root, "sources", "source");
        sources = new WASourceInfo[list.size()];
        for (int i = 0; i < sources.length; i++) {
            sources[i] = new WASourceInfoImpl(list.get(i));
        }
        list = grandchildren(root, "relatedexamples", "relatedexample");
        relatedExamples = new WARelatedExample[list.size()];
        for (int i = 0; i < relatedExamples.length; i++) {
            relatedExamples[i] = new WARelatedExampleImpl(list.get(i), http, downloadDir);
        }
        list = grandchildren(root, "relatedlinks", "relatedlink");
        relatedLinks = new WARelatedLink[list.size()];
        for (int i = 0; i < relatedLinks.length; i++) {
            relatedLinks[i] = new WARelatedLinkImpl(list.get(i));
        }
        // Did-you-mean suggestions come from element text, tips from their text attribute.
        didYouMeans = texts(grandchildren(root, "didyoumeans", "didyoumean"), null);
        tips = texts(grandchildren(root, "tips", "tip"), "text");
        Element language = child(root, "languagemsg");
        // An empty array when there is no languagemsg; otherwise two entries, english first.
        languageMessage = language == null ? new String[0]
                : new String[]{language.getAttribute("english"), language.getAttribute("other")};
        Element item = child(root, "futuretopic");
        // futureTopic, generalization and examplePage stay null when the answer lacks them.
        futureTopic = item == null ? null : new WAFutureTopicImpl(item);
        item = child(root, "generalization");
        generalization = item == null ? null : new WAGeneralizationImpl(item);
        item = child(root, "examplepage");
        examplePage = item == null ? null : new WAExamplePageImpl(item);
    }

    public final WAPod[] C() {
        return pods;
    }

    /** The same pods, for a listener that takes one item. */
    public final Object[] r() {
        // The array itself is returned; through array covariance, storing anything but a pod into
        // it throws ArrayStoreException.
        return pods;
    }

    public final WABanner[] k() {
        return banners;
    }

    public final WAAssumption[] getAssumptions() {
        return assumptions;
    }

    public final WAWarning[] K() {
        return warnings;
    }

    public final String[] q() {
        return didYouMeans;
    }

    /** The future topic's topic and message: ResultsAdapter shows its row in place of the tips row. */
    public final String[] p() {
        // Builds a new array on each call; it is empty when there is no future topic.
        return futureTopic == null ? new String[0] : new String[] {((WAFutureTopicImpl) futureTopic).c(), ((WAFutureTopicImpl) futureTopic).b()};
    }

    public final String[] J() {
        return tips;
    }

    /** {english, other language} when the input was not understood in its language, else empty. */
    public final String[] B() {
        return languageMessage;
    }

    public final WARelatedExample[] F() {
        return relatedExamples;
    }

    public final WARelatedLink[] G() {
        return relatedLinks;
    }

    public final WASourceInfo[] H() {
        return sources;
    }

    public final WAFutureTopic u() {
        return futureTopic;
    }

    public final WAExamplePage t() {
        return examplePage;
    }

    public final WAGeneralization v() {
        return generalization;
    }

    public final WAQuery D() {
        return query;
    }

    /** The recalculate URL, "" when the answer has none. */
    public final String E() {
        return recalculateUrl;
    }

    /** Titles of the pods that timed out. */
    public final String[] I() {
        return timedOut;
    }

    /** True when pods timed out and no recalculate URL can fetch them: the timed-out row shows. */
    public final boolean l() {
        // timedOut {"Plot"} with recalculate "" gives true; with a recalculate URL it gives false,
        // since S() can still fill those pods.
        return timedOut.length > 0 && recalculateUrl.isEmpty();
    }

    /** Orders the pods by position. */
    public final synchronized void T() {
        // Arrays.sort on objects is stable, so pods of equal position keep their answer order;
        // merge inserts new pods correctly only into a list in this order.
        Arrays.sort(pods, (a, b) -> Integer.compare(((WAPodImpl) a).r(), ((WAPodImpl) b).r()));
    }

    public final int w() {
        return generalizationRow;
    }

    public final void U(int row) {
        generalizationRow = row;
    }

    public final boolean O() {
        return success;
    }

    public final boolean N() {
        return error;
    }

    public final String s() {
        return errorMessage;
    }

    public final String x() {
        return host;
    }

    public final String y() {
        return imageHost;
    }

    public final String A() {
        return server;
    }

    public final String z() {
        return uploadId;
    }

    public final void b(WACallback callback) {
        for (WAPod pod : pods) {
            // A failure in one pod is swallowed so the later pods still download.
            try {
                ((WAPodImpl) pod).b(callback);
            } catch (WAException e) {
                // a pod whose images fail keeps them unloaded
            }
        }
    }

    /** Deletes every file this answer downloaded. */
    public final void f() {
        // Gathers every object that may own a file: banner items, related-example items, pod
        // sounds, info contents, subpod contents and subpod images.
        List<Object> items = new ArrayList<Object>();
        for (WABanner banner : banners) {
            items.addAll(Arrays.asList(((WABannerImpl) banner).c()));
        }
        for (WARelatedExample example : relatedExamples) {
            items.add(((WARelatedExampleImpl) example).c());
        }
        for (WAPod pod : pods) {
            items.addAll(Arrays.asList(((WAPodImpl) pod).s()));
            for (Object info : ((WAPodImpl) pod).k()) {
                items.addAll(Arrays.asList(((WAInfoImpl) info).b()));
            }
            for (WASubpod subpod : ((WAPodImpl) pod).t()) {
                items.addAll(Arrays.asList(((WASubpodImpl) subpod).e()));
                items.add(((WASubpodImpl) subpod).h());
            }
        }
        for (Object item : items) {
            // A units item stands for its image; anything else, null included, passes through and
            // is filtered below.
            Object image = item instanceof WAUnitsImpl ? ((WAUnitsImpl) item).getImage() : item;
            File file = image instanceof WAImageImpl ? ((WAImageImpl) image).f()
                    : image instanceof WASoundImpl ? ((WASoundImpl) image).c() : null;
            if (file != null) {
                // Images never downloaded have no file and are skipped; the result of delete() is
                // ignored.
                file.delete();
            }
        }
    }

    /** Takes a recalculated answer: its pods go in by position, and its timed-out state replaces ours. */
    public final synchronized void S(WAQueryResult other) {
        // Merges first, then takes the timed-out titles and URL, so l() reflects the recalculated
        // answer.
        merge(((WAQueryResultImpl) other).pods);
        timedOut = ((WAQueryResultImpl) other).timedOut;
        recalculateUrl = ((WAQueryResultImpl) other).recalculateUrl;
    }

    /** Takes a generalization answer: its pods follow ours. */
    public final synchronized void Q(WAQueryResult other) {
        WAPod[] more = ((WAQueryResultImpl) other).pods;
        // Copies into a new array, so an array returned earlier by C() keeps the old pod list.
        WAPod[] all = Arrays.copyOf(pods, pods.length + more.length);
        System.arraycopy(more, 0, all, pods.length, more.length);
        pods = all;
    }

    /** Takes the banners of a banner-only answer. */
    public final synchronized void P(WAQueryResult other) {
        // Replaces the banners outright; the old ones are neither merged nor deleted.
        banners = ((WAQueryResultImpl) other).banners;
    }

    /** Takes a pod-state answer: each of its pods replaces ours with the same id. */
    public final synchronized void R(WAQueryResult other) {
        merge(((WAQueryResultImpl) other).pods);
    }

    // A pod replaces the one with its id; a new one goes before the first pod of a higher position.
    private void merge(WAPod[] more) {
        // Works on a copy and builds a new array at the end, so arrays returned earlier by C() do
        // not change.
        List<WAPod> list = new ArrayList<WAPod>(Arrays.asList(pods));
        for (WAPod pod : more) {
            int index = 0;
            // Matches by id string; pods added earlier in this loop are in list too, so a later
            // pod with the same id replaces that one.
            while (index < list.size() && !((WAPodImpl) list.get(index)).j().equals(((WAPodImpl) pod).j())) {
                index++;
            }
            if (index < list.size()) {
                list.set(index, pod);
                continue;
            }
            index = 0;
            // With pods at positions 100, 200 and 300, a new pod at 250 stops at index 2 and goes
            // before the 300 pod; one at exactly 200 goes after the existing 200.
            while (index < list.size() && ((WAPodImpl) list.get(index)).r() <= ((WAPodImpl) pod).r()) {
                index++;
            }
            list.add(index, pod);
        }
        pods = list.toArray(new WAPod[0]);
    }

    static Element parse(byte[] xml) throws WAException {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Fails on malformed XML without printing it.
            builder.setErrorHandler(new DefaultHandler());
            // External entities and DTDs resolve to nothing; nothing is read from files or the network.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // Returns the root element; any parse or I/O failure surfaces as a WAException.
            return builder.parse(new ByteArrayInputStream(xml)).getDocumentElement();
        } catch (SAXException | IOException | ParserConfigurationException e) {
            throw new WAException(e);
        }
    }

    static List<Element> elements(Element parent) {
        List<Element> list = new ArrayList<Element>();
        // Keeps only element nodes, so text, whitespace and comments between elements are skipped.
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    static List<Element> children(Element parent, String name) {
        List<Element> list = elements(parent);
        // Names are compared exactly, case included, against the node name.
        list.removeIf(e -> !e.getNodeName().equals(name));
        return list;
    }

    static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        // With several matches only the first counts; with none the result is null.
        return list.isEmpty() ? null : list.get(0);
    }

    static List<Element> grandchildren(Element parent, String group, String name) {
        Element groupElem = child(parent, group);
        // Reads only the first group element, and returns a fresh empty list when it is missing,
        // so callers can treat both cases alike.
        return groupElem == null ? new ArrayList<Element>() : children(groupElem, name);
    }

    static int intAttr(Element elem, String name) {
        try {
            // "" gives 0 and " 42 " gives 42, since whitespace is trimmed; "12.5" fails to parse
            // and also gives 0.
            return Integer.parseInt(elem.getAttribute(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String attrOrNull(Element elem, String name) {
        // DOM getAttribute gives "" for a missing attribute; this returns null instead, so callers
        // can tell absent from empty.
        return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
    }

    private static String[] texts(List<Element> list, String attribute) {
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            // A null attribute means element text; otherwise the named attribute, "" when missing.
            result[i] = attribute == null ? list.get(i).getTextContent() : list.get(i).getAttribute(attribute);
        }
        return result;
    }

    /** The img, plaintext, minput, imagemap, link and units children of parent, in order. */
    static Visitable[] contents(Element parent, ImageResolver resolver, File tempDir) {
        List<Visitable> list = new ArrayList<Visitable>();
        // Other element names are dropped, and the items keep document order.
        for (Element elem : elements(parent)) {
            String name = elem.getNodeName();
            if (name.equals("img")) {
                list.add(new WAImageImpl(elem, resolver, tempDir));
            } else if (name.equals("plaintext")) {
                list.add(new WAPlainTextImpl(elem.getTextContent()));
            } else if (name.equals("minput")) {
                list.add(new WAMathematicaInputImpl(elem.getTextContent()));
            } else if (name.equals("imagemap")) {
                list.add(new WAImageMapImpl(elem));
            } else if (name.equals("link")) {
                list.add(new WALinkImpl(elem));
            } else if (name.equals("units")) {
                list.add(new WAUnitsImpl(elem, resolver, tempDir));
            }
        }
        return list.toArray(new Visitable[0]);
    }

    static void download(Visitable[] contents, WACallback callback) {
        for (Visitable content : contents) {
            // Only top-level images are fetched, not images held inside units or imagemap entries.
            if (content instanceof WAImageImpl) {
                ((WAImageImpl) content).b(callback);
            }
        }
    }

    static boolean same(Visitable a, Visitable b) {
        // An image matches any WAImage for which sameImage holds, which takes a WAImageImpl with
        // the same src and alt.
        if (a instanceof WAImageImpl && b instanceof WAImage) {
            return ((WAImageImpl) a).sameImage((WAImage) b);
        } else if (a instanceof WAPlainTextImpl && b instanceof WAPlainTextImpl) {
            return ((WAPlainTextImpl) a).c().equals(((WAPlainTextImpl) b).c());
        } else if (a instanceof WAMathematicaInputImpl && b instanceof WAMathematicaInputImpl) {
            return ((WAMathematicaInputImpl) a).c().equals(((WAMathematicaInputImpl) b).c());
        } else if (a instanceof WAImageMapImpl && b instanceof WAImageMapImpl) {
            // Image maps count as the same when their query arrays match entry by entry;
            // coordinates and URLs are not compared.
            return Arrays.equals(((WAImageMapImpl) a).e(), ((WAImageMapImpl) b).e());
        }
        // Any other pairing, such as two links or two units, is the same only when it is one
        // object.
        return a == b;
    }
}
