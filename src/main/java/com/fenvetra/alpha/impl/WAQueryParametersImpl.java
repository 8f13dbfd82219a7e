/*
 * Holds the parameters of one query as mutable fields and lists, and turns them into the request
 * string. Setters and adders change single fields, l() reads parameters back from a URL, u()
 * decides which to send and in what order, and toString() encodes them and appends the signature.
 * The copy constructor makes new lists, so a copied query can add or clear entries without
 * touching its source.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.WAQueryParameters;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a query. u() lists them as name/value pairs in the order toString() sends
 * them; toString() starts with '&' so it can follow the appid.
 */
public class WAQueryParametersImpl implements WAQueryParameters {
    private static final long serialVersionUID = 1L;

    /**
     * An empty or null input is left out of u().
     */
    private String input = "";
    private String previousInput;
    private ArrayList<String> assumptions = new ArrayList<String>();
    private ArrayList<WAPodState> podStates = new ArrayList<WAPodState>();
    private ArrayList<String> podIds = new ArrayList<String>();
    private ArrayList<String> formats = new ArrayList<String>();
    private ArrayList<String[]> extra = new ArrayList<String[]>();
    /**
     * 1.0 is the default and is not sent.
     */
    private double mag = 1.0;
    private int width;
    private int maxWidth;
    /**
     * NaN means unset; latlong is sent only when both coordinates are set.
     */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
    private double scanTimeout;
    /**
     * Negative means no async parameter; 0 or more is sent.
     */
    private double asyncTimeout = -1.0;
    private Boolean metric;
    private boolean reinterpret;
    private boolean translation;
    private boolean ignoreCase;
    private boolean stepDetails;
    private String server = "";
    private String uploadId;
    private String serverParam;
    private String sig;

    public WAQueryParametersImpl() {
    }

    // Copies every parameter of source, lists included, so later changes stay apart.
    WAQueryParametersImpl(WAQueryParametersImpl source) {
        input = source.input;
        previousInput = source.previousInput;
        assumptions = new ArrayList<String>(source.assumptions);
        // Only the list is new; the pod state objects are shared, and WAPodStateImpl.l makes new
        // ones rather than changing them.
        podStates = new ArrayList<WAPodState>(source.podStates);
        podIds = new ArrayList<String>(source.podIds);
        formats = new ArrayList<String>(source.formats);
        extra = new ArrayList<String[]>(source.extra);
        mag = source.mag;
        width = source.width;
        maxWidth = source.maxWidth;
        latitude = source.latitude;
        longitude = source.longitude;
        scanTimeout = source.scanTimeout;
        asyncTimeout = source.asyncTimeout;
        metric = source.metric;
        reinterpret = source.reinterpret;
        translation = source.translation;
        ignoreCase = source.ignoreCase;
        stepDetails = source.stepDetails;
        server = source.server;
        uploadId = source.uploadId;
        serverParam = source.serverParam;
    }

    public final String getInput() {
        return input;
    }

    public final void F(String input) {
        this.input = input;
    }

    /** The input a generalization topic replaced; sent along so the server knows both. */
    public final void B(String previousInput) {
        this.previousInput = previousInput;
    }

    public final String[] getAssumptions() {
        // Returns a new array, so changing it leaves the query alone.
        return assumptions.toArray(new String[0]);
    }

    public final void b(String assumption) {
        assumptions.add(assumption);
    }

    public final void f(WAPodState state) {
        // Each state becomes one podstate parameter; it must be a WAPodStateImpl or u() throws
        // ClassCastException.
        podStates.add(state);
    }

    public final WAPodState[] getPodStates() {
        return podStates.toArray(new WAPodState[0]);
    }

    /** Drops the pod states (a pod query copies its query and then sets one). */
    public final void g() {
        podStates.clear();
    }

    public final void e(String podId) {
        podIds.add(podId);
    }

    /** Drops the pod ids the query is limited to. */
    public final void j() {
        podIds.clear();
    }

    /**
     * All formats go out joined by commas as a single format parameter.
     */
    public final void c(String format) {
        formats.add(format);
    }

    /** Drops all formats. */
    public final void x() {
        formats.clear();
    }

    public final void J(double mag) {
        this.mag = mag;
    }

    /**
     * 0 or less leaves width out; maxWidth works the same way.
     */
    public final void T(int width) {
        this.width = width;
    }

    public final void K(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public final void H(double latitude) {
        this.latitude = latitude;
    }

    public final void I(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Sent only when above 0.
     */
    public final void Q(double scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    public final double w() {
        return scanTimeout;
    }

    /** Async timeout in seconds; a negative value asks for no async pods. */
    public final void y(double asyncTimeout) {
        this.asyncTimeout = asyncTimeout;
    }

    /** TRUE metric, FALSE non-metric, null the server's choice. */
    public final void L(Boolean metric) {
        this.metric = metric;
    }

    public final void O(boolean reinterpret) {
        this.reinterpret = reinterpret;
    }

    public final void z() {
        translation = true;
    }

    public final void M(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    /** A pod-state query is answered as it stands: no reinterpretation, no translation. */
    public final void A() {
        reinterpret = false;
    }

    public final void N() {
        translation = false;
    }

    /** P(), S() and h() ask for step-by-step details shown through deploy buttons. */
    public final void P() {
        stepDetails = true;
    }

    public final void S() {
        stepDetails = true;
    }

    public final void h() {
        stepDetails = true;
    }

    /** The server base ("https://host") that kind-7 requests go to. */
    public final void C(String server) {
        this.server = server;
    }

    public final String s() {
        return server;
    }

    public final void E(String uploadId) {
        this.uploadId = uploadId;
    }

    public final void D(String serverParam) {
        this.serverParam = serverParam;
    }

    /** The signature over u() and the appid; sent last, and not itself part of u(). */
    public final void R(String sig) {
        this.sig = sig;
    }

    /**
     * Returns the live list: pairs added through it are sent after every other parameter.
     */
    public final List<String[]> q() {
        return extra;
    }

    /** Takes the parameters of a URL or of a parameter string ("&input=..&assumption=.."). */
    public final void l(String url) {
        // With no '?', indexOf gives -1 and the whole string is parsed; a leading '&' yields an
        // empty piece that is skipped.
        String params = url.substring(url.indexOf('?') + 1);
        for (String param : params.split("&")) {
            int eq = param.indexOf('=');
            if (param.isEmpty()) {
                continue;
            }
            String name = eq < 0 ? param : param.substring(0, eq);
            // A name without '=' gets the empty value; values are URL-decoded, names are not.
            String value = eq < 0 ? "" : decode(param.substring(eq + 1));
            // "?i=2%2B2&a=x&foo" sets input to "2+2", adds the assumption "x" and the extra pair
            // {"foo", ""}.
            if (name.equals("input") || name.equals("i")) {
                input = value;
            } else if (name.equals("assumption") || name.equals("a")) {
                assumptions.add(value);
            } else {
                // Other names go to extra in their order, duplicates included.
                extra.add(new String[]{name, value});
            }
        }
    }

    public final ArrayList<String[]> u() {
        // Builds a new list on each call; unset or default values are skipped so the server
        // applies its own.
        ArrayList<String[]> list = new ArrayList<String[]>();
        if (input != null && !input.isEmpty()) {
            list.add(new String[]{"input", input});
        }
        if (previousInput != null) {
            list.add(new String[]{"previousinput", previousInput});
        }
        for (String assumption : assumptions) {
            list.add(new String[]{"assumption", assumption});
        }
        for (WAPodState state : podStates) {
            // Sends the input of the state's current choice, not its name.
            list.add(new String[]{"podstate", ((WAPodStateImpl) state).getInputs()[((WAPodStateImpl) state).getCurrentIndex()]});
        }
        for (String podId : podIds) {
            list.add(new String[]{"includepodid", podId});
        }
        if (!formats.isEmpty()) {
            // Formats "image" and "plaintext" give format=image,plaintext, which toString encodes
            // as image%2Cplaintext.
            list.add(new String[]{"format", String.join(",", formats)});
        }
        if (width > 0) {
            list.add(new String[]{"width", String.valueOf(width)});
        }
        if (maxWidth > 0) {
            list.add(new String[]{"maxwidth", String.valueOf(maxWidth)});
        }
        if (mag != 1.0) {
            // String.valueOf gives decimal form, so a mag of 2 is sent as 2.0.
            list.add(new String[]{"mag", String.valueOf(mag)});
        }
        if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
            // Latitude 40.1 and longitude -88.2 give "40.1,-88.2".
            list.add(new String[]{"latlong", latitude + "," + longitude});
        }
        if (scanTimeout > 0) {
            list.add(new String[]{"scantimeout", String.valueOf(scanTimeout)});
        }
        // An async value of 0 is sent; only negative values are left out.
        if (asyncTimeout >= 0) {
            list.add(new String[]{"async", String.valueOf(asyncTimeout)});
        }
        if (metric != null) {
            list.add(new String[]{"units", metric ? "metric" : "nonmetric"});
        }
        if (reinterpret) {
            list.add(new String[]{"reinterpret", "true"});
        }
        if (translation) {
            list.add(new String[]{"translation", "true"});
        }
        if (ignoreCase) {
            list.add(new String[]{"ignorecase", "true"});
        }
        if (stepDetails) {
            // The step-by-step flag adds these two parameters together.
            list.add(new String[]{"sbsdetails", "true"});
            list.add(new String[]{"statemethod", "deploybutton"});
        }
        if (uploadId != null) {
            list.add(new String[]{"uploadid", uploadId});
        }
        if (serverParam != null) {
            list.add(new String[]{"s", serverParam});
        }
        for (String[] pair : extra) {
            // Each pair is cloned, so editing the result leaves extra unchanged.
            list.add(pair.clone());
        }
        return list;
    }

    /** The parameter string without its leading '&', as shared with others. */
    public final String U() {
        // Math.min keeps an empty string from throwing: "" yields "" and "&input=x" yields
        // "input=x".
        return toString().substring(Math.min(1, toString().length()));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String[] pair : u()) {
            // URLEncoder turns a space into '+' and '+' into %2B, so the input "2 + 2" goes out as
            // input=2+%2B+2.
            builder.append('&').append(pair[0]).append('=').append(encode(pair[1]));
        }
        // The signature goes after all the pairs it covers.
        if (sig != null) {
            builder.append("&sig=").append(encode(sig));
        }
        return builder.toString();
    }

    static String encode(String value) {
        try {
            // A null value is sent as an empty one.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this exception does not occur.
            throw new IllegalStateException(e);
        }
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Malformed escapes such as "%zz" make URLDecoder throw IllegalArgumentException, and
            // the raw text is kept instead.
            return value;
        }
    }
}
