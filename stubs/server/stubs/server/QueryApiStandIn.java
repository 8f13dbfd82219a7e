/*
 * STAND-IN, not the real service: a small local HTTPS server that plays the query API for tests
 * and runs on this machine. It computes every answer from its request (no stored answers):
 * arithmetic is evaluated, words get assumptions, formulas their variables, images and sounds are drawn from the text.
 * Other services' stand-ins add their handlers with handle(path, handler).
 * start(hosts...) binds 127.0.0.1:443 (needs root), makes a self-signed certificate for the hosts,
 * writes them to the file named by -Djdk.net.hosts.file and makes this JVM trust the certificate.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class QueryApiStandIn {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final Map<String, HttpHandler> HANDLERS = new TreeMap<>();
    private static final Set<String> HOSTS = new LinkedHashSet<>();
    private static final List<Certificate> TRUSTED = new ArrayList<>();
    private static HttpsServer server;
    /** How many queries (query and recalculate requests) the stand-in has answered. */
    public static final AtomicInteger queries = new AtomicInteger();
    /** A query is answered only while no test holds this lock (the test looks at the app meanwhile). */
    public static final Object answering = new Object();

    private QueryApiStandIn() {
    }

    /** Starts the server; a later call with new hosts starts it again with a certificate covering all. */
    public static synchronized void start(String... hosts) throws Exception {
        Set<String> all = new LinkedHashSet<>(HOSTS);
        for (String host : hosts) {
            all.add(host);
        }
        if (server != null && all.equals(HOSTS)) {
            return;
        }
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        if (hostsFile == null) {
            throw new IllegalStateException("run the JVM with -Djdk.net.hosts.file=<file> so the stand-in's hosts resolve to 127.0.0.1");
        }
        HOSTS.addAll(all);
        StringBuilder lines = new StringBuilder("127.0.0.1 localhost\n");
        StringBuilder san = new StringBuilder("ip:127.0.0.1");
        for (String host : HOSTS) {
            lines.append("127.0.0.1 ").append(host).append('\n');
            san.append(",dns:").append(host);
        }
        Files.write(new File(hostsFile).toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        SSLContext context = certificate(san.toString());
        if (server == null) {
            handle("/v2/query", QueryApiStandIn::query);
            handle("/api/v2/query", QueryApiStandIn::query);
            handle("/v2/recalc", QueryApiStandIn::query);
            handle("/v2/async", QueryApiStandIn::async);
            handle("/v2/upload", QueryApiStandIn::upload);
            handle("/v2/generalization", QueryApiStandIn::generalization);
            handle("/api/v2/ping.jsp", exchange -> send(exchange, 200, "text/plain", "pong".getBytes(StandardCharsets.UTF_8)));
            handle("/api/autocomplete/", QueryApiStandIn::autocomplete);
            handle("/img", exchange -> send(exchange, 200, "image/png", png(params(exchange).get("text"))));
            handle("/sound", exchange -> send(exchange, 200, "audio/wav", wav(params(exchange).get("text"))));
        } else {
            // a running server keeps its certificate: a new one serves the hosts added since
            server.stop(0);
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.createContext("/", QueryApiStandIn::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.start();
    }

    /** Adds a handler for paths starting with prefix (the longest prefix wins). */
    public static synchronized void handle(String prefix, HttpHandler handler) {
        HANDLERS.put(prefix, handler);
    }

    // A fresh key pair for the hosts (keytool), trusted by this JVM from now on, together with
    // every certificate made before.
    private static SSLContext certificate(String san) throws Exception {
        File keys = File.createTempFile("standin", ".p12");
        keys.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=stand-in", "-ext", "SAN=" + san, "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASSWORD);
        }
        keys.delete();
        TRUSTED.add(keyStore.getCertificate("standin"));
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        for (int i = 0; i < TRUSTED.size(); i++) {
            trustStore.setCertificateEntry("standin" + i, TRUSTED.get(i));
        }
        // a file of this JVM's own: other JVMs running stand-ins at the same time write theirs
        File trustFile = File.createTempFile("standin-trust", ".p12");
        trustFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trustStore.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HttpHandler found = null;
        int length = -1;
        synchronized (QueryApiStandIn.class) {
            for (Map.Entry<String, HttpHandler> entry : HANDLERS.entrySet()) {
                if (path.startsWith(entry.getKey()) && entry.getKey().length() > length) {
                    found = entry.getValue();
                    length = entry.getKey().length();
                }
            }
        }
        try {
            if (found == null) {
                send(exchange, 404, "text/plain", ("no stand-in for " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                found.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new TreeMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.merge(name, value, (a, b) -> a + "\n" + b);
        }
        return params;
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The API's error answer (code 1000) with the message.
    private static void sendError(HttpExchange exchange, String message) throws IOException {
        sendXml(exchange, "<queryresult success='false' error='true'><error><code>1000</code><msg>" + esc(message) + "</msg></error></queryresult>");
    }

    private static void sendXml(HttpExchange exchange, String xml) throws IOException {
        send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version='1.0' encoding='UTF-8'?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    // ---- the query API ----

    private static final Map<String, BufferedImage> UPLOADS = new ConcurrentHashMap<>();

    // An image upload: the reply names where its image query goes (imagehost, server) and its uploadid.
    private static void upload(HttpExchange exchange) throws IOException {
        BufferedImage image = ImageIO.read(exchange.getRequestBody());
        if (image == null) {
            sendError(exchange, "Cannot read the image");
            return;
        }
        String id = String.valueOf(UPLOADS.size() + 1);
        UPLOADS.put(id, image);
        sendXml(exchange, "<queryresult success='true' error='false' imagehost='https://" + esc(exchange.getRequestHeaders().getFirst("Host"))
                + "' server='" + esc(exchange.getLocalAddress().getHostString()) + "' uploadid='" + id + "'/>");
    }

    // An image query: the uploaded image's size and its share of dark pixels.
    private static String imagePods(String base, BufferedImage image, String formats) {
        int dark = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                dark += ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) < 384 ? 1 : 0;
            }
        }
        return pod(base, "Image dimensions", "ImageDimensions", 100, image.getWidth() + " by " + image.getHeight() + " pixels", formats, "", "")
                + pod(base, "Dark pixels", "DarkPixels", 200, (100 * dark / (image.getWidth() * image.getHeight())) + " percent", formats, "", "");
    }

    private static void query(HttpExchange exchange) throws IOException {
        // A request blocks here while a test holds answering, and counts itself only once it gets
        // past. The answer is built after the lock is let go, so a test that takes the lock later
        // does not stop a request that has already been counted. The real service has no such hold
        // or counter.
        synchronized (answering) {
            queries.incrementAndGet();
        }
        Map<String, String> p = params(exchange);
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
        String input = p.getOrDefault("input", "").trim();
        if (input.equals("RANDOM_EXAMPLE")) {
            input = ExamplesStandIn.randomInput();
        }
        String formats = p.getOrDefault("format", "plaintext,image");
        // Unlike the real API, where scantimeout limits how long its scanners may run, no time is
        // measured here. A value below 3 only moves the Digits pod behind the timedout and
        // recalculate attributes. A later /v2/recalc request that carries no scantimeout defaults
        // to 10 and gets that pod alone.
        double scanTimeout = Double.parseDouble(p.getOrDefault("scantimeout", "10"));
        String podStates = p.getOrDefault("podstate", "");
        StringBuilder pods = new StringBuilder();
        String attrs = " success='true' error='false'";
        String extra = "";
        Calc calc = null;
        if (UPLOADS.containsKey(p.getOrDefault("uploadid", ""))) {
            sendXml(exchange, "<queryresult" + attrs + ">" + imagePods(base, UPLOADS.get(p.get("uploadid")), formats) + "</queryresult>");
            return;
        } else if (input.isEmpty() || !input.matches("[\\p{L}\\p{N}+\\-*/^(). ,]+")) {
            sendError(exchange, "Cannot read the input \"" + input + "\"");
            return;
        } else if (input.matches("[0-9+\\-*/^(). ]+")) {
            try {
                calc = new Calc(input, podStates.contains("More digits") ? 30 : 10);
            } catch (IllegalArgumentException e) {
                String fixed = input.replaceAll("([+\\-*/^])[\\s+*/^]+", "$1").replaceAll("[+\\-*/^\\s]+$", "");
                attrs = " success='false' error='false'";
                extra = "<didyoumeans count='1'><didyoumean>" + esc(fixed) + "</didyoumean></didyoumeans>";
            }
        } else if (input.matches("\\p{L}+")) {
            String[] kinds = {"Word", "Name"};
            String chosen = p.getOrDefault("assumption", "");
            int current = chosen.endsWith("*Name-") ? 2 : 1;
            StringBuilder values = new StringBuilder();
            // the value in use first, the others after it in their order
            for (int k = 0; k < kinds.length; k++) {
                String kind = kinds[(current - 1 + k) % kinds.length];
                values.append("<value name='").append(kind).append("' desc='a ").append(kind.toLowerCase())
                        .append("' input='").append(esc("*C." + input + "-_*" + kind + "-")).append("'/>");
            }
            extra = "<assumptions count='1'><assumption type='Clash' word='" + esc(input) + "' template='"
                    + esc("Assuming \"${word}\" is ${desc1}. Use as ${desc2} instead") + "' count='2' current='1'>"
                    + values + "</assumption></assumptions>";
            int vowels = input.replaceAll("[^AEIOUaeiou]", "").length();
            pods.append(pod(base, "Letters", "Letters", 200, input.length() + " letters, " + vowels + " vowels", formats, "",
                    "<definitions count='1'><definition word='" + esc(input) + "' desc='" + esc("a " + kinds[current - 1].toLowerCase()
                            + " of " + input.length() + " letters") + "'/></definitions><notes count='1'><note text='"
                            + esc("Counted from \"" + input + "\"") + "'/></notes>"));
            input = input + " (" + kinds[current - 1].toLowerCase() + ")";
        } else if (input.matches("\\d+ \\p{L}+")) {
            String topic = input.substring(input.indexOf(' ') + 1);
            extra = "<generalization topic='" + esc(topic) + "' desc='General results for:' url='"
                    + esc(base + "/v2/generalization?topic=" + enc(topic)) + "'/>";
        } else if (ExamplesStandIn.category(input) != null) {
            extra = "<examplepage category='" + esc(ExamplesStandIn.category(input)) + "'/>";
        } else if (input.matches(".*\\p{L}.*") && input.matches(".*[+\\-*/^].*")) {
            // a formula: each letter word is a formula variable (1 unless the request's assumption gives a value)
            Map<String, String> given = new TreeMap<>();
            for (String chosen : p.getOrDefault("assumption", "").split("\n")) {
                Matcher variable = Pattern.compile("\\*FVar\\.(\\p{L}+)->\"(.*)\"").matcher(chosen);
                if (variable.matches()) {
                    given.put(variable.group(1), variable.group(2));
                }
            }
            Map<String, String> used = new LinkedHashMap<>();
            Matcher word = Pattern.compile("\\p{L}+").matcher(input);
            StringBuilder expression = new StringBuilder();
            while (word.find()) {
                used.put(word.group(), given.getOrDefault(word.group(), "1"));
                word.appendReplacement(expression, Matcher.quoteReplacement("(" + used.get(word.group()) + ")"));
            }
            word.appendTail(expression);
            StringBuilder assumptions = new StringBuilder();
            StringBuilder where = new StringBuilder();
            for (Map.Entry<String, String> variable : used.entrySet()) {
                assumptions.append("<assumption type='FormulaVariable' template='").append(esc(variable.getKey() + " = ${field}"))
                        .append("' count='1' current='1'><value name='").append(esc(variable.getKey())).append("' desc='")
                        .append(esc(variable.getValue())).append("' input='")
                        .append(esc("*FVar." + variable.getKey() + "->\"" + variable.getValue() + "\"")).append("'/></assumption>");
                where.append(where.length() == 0 ? " where " : ", ").append(variable.getKey()).append(" = ").append(variable.getValue());
            }
            try {
                pods.append(pod(base, "Result", "Result", 200, new Calc(expression.toString(), 10).value.toPlainString(), formats, "", ""));
            } catch (IllegalArgumentException e) {
                sendError(exchange, "Cannot compute " + input + where);
                return;
            }
            extra = "<assumptions count='" + used.size() + "'>" + assumptions + "</assumptions>";
            input = input + where;
        } else if (input.matches("-?\\d{1,2}(\\.\\d+)?, ?-?\\d{1,3}(\\.\\d+)?")) {
            // a place given by latitude and longitude: its position, with the link to its satellite image (a map
            // centred there) as the pod's one info
            String[] at = input.split(", ?");
            double lat = Double.parseDouble(at[0]);
            double lon = Double.parseDouble(at[1]);
            pods.append(pod(base, "Location", "Location", 200, Math.abs(lat) + "° " + (lat < 0 ? "S" : "N") + ", " + Math.abs(lon)
                    + "° " + (lon < 0 ? "W" : "E"), formats, "", "<infos count='1'><info><link url='"
                    + esc(base + "/maps?cp=" + at[0] + "~" + at[1] + "&lvl=10") + "' text='Satellite image'/></info></infos>"));
        } else {
            attrs = " success='false' error='false'";
            extra = "<tips count='1'><tip text='" + esc("Try \"" + input.split(" ")[0] + "\" alone") + "'/></tips>";
        }
        pods.insert(0, pod(base, "Input interpretation", "Input", 100, input, formats, "", ""));
        if (calc != null && podStates.contains("Step-by-step") && "StepByStepSolutionPodId".equals(p.get("includepodid"))) {
            sendXml(exchange, "<queryresult" + attrs + " host='" + esc(base) + "'>" + stepByStep(base, calc, podStates) + "</queryresult>");
            return;
        }
        if (calc != null) {
            String steps = "";
            if (podStates.contains("Step-by-step")) {
                steps = "<stepbystep steps='" + calc.steps.size() + "'>" + img(base, String.join("; ", calc.steps)) + "</stepbystep>";
            }
            String states = "<states count='2'><state name='More digits' input='Result__More digits'/>"
                    + "<state name='Step-by-step solution' input='Result__Step-by-step solution' stepbystep='true'/></states>";
            String info = "<infos count='1'><info text='" + esc("value of " + calc.input) + "'>"
                    + (formats.contains("image") ? img(base, "value of " + calc.input) : "") + "<link url='"
                    + esc(base + "/v2/query?input=" + enc(calc.value.toPlainString())) + "' text='Use the value'/></info></infos>";
            String sound = formats.contains("sound") ? "<sounds count='1'><sound url='" + esc(base + "/sound?text=" + enc(calc.value.toPlainString()))
                    + "' type='audio/wav'/></sounds>" : "";
            pods.append(pod(base, "Result", "Result", 200, calc.value.toPlainString(), formats, steps, states + info + sound));
            if (Double.parseDouble(p.getOrDefault("async", "-1")) >= 0) {
                pods.append("<pod title='Properties' id='Properties' position='300' error='false' numsubpods='0' async='"
                        + esc(base + "/v2/async?input=" + enc(calc.input)) + "'/>");
            }
            if (scanTimeout < 3) {
                attrs += " timedout='Digits' recalculate='" + esc(base + "/v2/recalc?input=" + enc(calc.input)) + "'";
            } else {
                pods.append(digits(base, calc, formats));
            }
            extra = "<sources count='1'><source url='" + esc(base + "/sources/arithmetic") + "' text='Arithmetic'/></sources>";
            extra += relatedLinks(base, calc);
        }
        if (p.containsKey("includepodid")) {
            // only the pods asked for by id, as the API does for a pod-state query
            String all = pods.toString();
            pods.setLength(0);
            for (String one : all.split("(?=<pod )")) {
                for (String id : p.get("includepodid").split("\n")) {
                    if (one.contains(" id='" + id + "'")) {
                        pods.append(one);
                    }
                }
            }
        }
        if (exchange.getRequestURI().getPath().startsWith("/v2/recalc")) {
            pods.setLength(0);
            if (calc != null && scanTimeout >= 3) {
                pods.append(digits(base, calc, formats));
            }
        }
        sendXml(exchange, "<queryresult" + attrs + " host='" + esc(base) + "'>" + pods + extra + "</queryresult>");
    }

    // The pod that a step-by-step pod state asks for: one subpod per step of the calculation, its
    // step image in stepbystep. "__Hints" in the state adds a hint to each step; "__Details <n>"
    // adds step n's check as its intermediate step. The step's image map and the hint state carry
    // the state that toggles them.
    private static String stepByStep(String base, Calc calc, String state) {
        boolean hints = state.contains("__Hints");
        StringBuilder subpods = new StringBuilder();
        for (int i = 0; i < calc.steps.size(); i++) {
            String details = "__Details " + (i + 1);
            String text = (hints ? "Hint: " + calc.hints.get(i) + ". " : "") + calc.steps.get(i)
                    + (state.contains(details) ? "; check: " + calc.checks.get(i) : "");
            String toggled = state.contains(details) ? state.replace(details, "") : state + details;
            subpods.append("<subpod title='Step ").append(i + 1).append("'>").append(img(base, text))
                    .append("<plaintext>").append(esc(text)).append("</plaintext><imagemap><rect left='4' top='0' right='")
                    .append(4 + 8 * text.length()).append("' bottom='20' details='").append(esc(toggled))
                    .append("' handle='StepByStepDetails'/></imagemap><stepbystep steps='1'>").append(img(base, text))
                    .append("</stepbystep></subpod>");
        }
        return "<pod title='Step-by-step solution' id='StepByStepSolutionPodId' position='100' error='false' numsubpods='"
                + calc.steps.size() + "'>" + subpods + "<states count='1'><state name='" + (hints ? "Hide hints" : "Show hints")
                + "' input='" + esc(hints ? state.replace("__Hints", "") : state + "__Hints") + "'/></states></pod>";
    }

    // One related link per operation that the calculation used, its excerpt the first step with it.
    private static String relatedLinks(String base, Calc calc) {
        String[] names = {"Addition", "Subtraction", "Multiplication", "Division", "Exponentiation"};
        StringBuilder links = new StringBuilder();
        int count = 0;
        for (int op = 0; op < names.length; op++) {
            for (String step : calc.steps) {
                if (step.contains(" " + "+-*/^".charAt(op) + " ")) {
                    links.append("<relatedlink url='").append(esc(base + "/links/" + names[op].toLowerCase())).append("' title='")
                            .append(names[op]).append("' source='Arithmetic' excerpt='").append(esc(step)).append("'/>");
                    count++;
                    break;
                }
            }
        }
        return count == 0 ? "" : "<relatedlinks count='" + count + "'>" + links + "</relatedlinks>";
    }

    private static String digits(String base, Calc calc, String formats) {
        String digits = calc.value.unscaledValue().abs().toString();
        return pod(base, "Digits", "Digits", 400, digits.length() + " digits, digit sum "
                + digits.chars().map(c -> c - '0').sum(), formats, "", "");
    }

    private static void async(HttpExchange exchange) throws IOException {
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
        Calc calc = new Calc(params(exchange).get("input"), 10);
        BigDecimal value = calc.value;
        String text = value.signum() == 0 ? "zero" : (value.signum() > 0 ? "positive" : "negative")
                + (value.stripTrailingZeros().scale() <= 0 ? value.toBigInteger().testBit(0) ? ", odd" : ", even" : ", not whole");
        sendXml(exchange, pod(base, "Properties", "Properties", 300, text, "plaintext,image", "", ""));
    }

    private static void generalization(HttpExchange exchange) throws IOException {
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
        String topic = params(exchange).getOrDefault("topic", "");
        sendXml(exchange, "<queryresult success='true' error='false'>" + pod(base, "General results", "General", 500,
                topic + ": " + topic.length() + " letters", params(exchange).getOrDefault("format", "plaintext"), "", "") + "</queryresult>");
    }

    private static void autocomplete(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        // Suggestions here are not looked up as the real service's are. The text comes from i, or
        // without i from the parameter whose name sorts last, and always gets the same three
        // endings: "pi" gives "pi", "pi + 1" and "pi squared".
        String text = p.getOrDefault("i", p.isEmpty() ? "" : p.get(((TreeMap<String, String>) p).lastKey()));
        StringBuilder json = new StringBuilder("{\"results\":[");
        String[] endings = {"", " + 1", " squared"};
        for (int i = 0; i < endings.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"input\":\"")
                    .append((text + endings[i]).replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
        }
        send(exchange, 200, "application/json; charset=utf-8", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String pod(String base, String title, String id, int position, String text, String formats, String steps, String more) {
        StringBuilder subpod = new StringBuilder("<subpod title=''>");
        if (formats.contains("image") || formats.contains("png")) {
            subpod.append(img(base, text));
        }
        if (formats.contains("plaintext")) {
            subpod.append("<plaintext>").append(esc(text)).append("</plaintext>");
        }
        if (formats.contains("imagemap")) {
            subpod.append("<imagemap>");
            Matcher number = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
            while (number.find()) {
                subpod.append("<rect left='").append(4 + 8 * number.start()).append("' top='0' right='")
                        .append(4 + 8 * number.end()).append("' bottom='20' query='").append(number.group())
                        .append("' title='").append(number.group()).append("'/>");
            }
            subpod.append("</imagemap>");
        }
        if (formats.contains("minput")) {
            subpod.append("<minput>").append(esc(text)).append("</minput>");
        }
        subpod.append(steps).append("</subpod>");
        return "<pod title='" + esc(title) + "' id='" + id + "' position='" + position + "' error='false' numsubpods='1'>"
                + subpod + more + "</pod>";
    }

    private static String img(String base, String text) {
        return "<img src='" + esc(base + "/img?text=" + enc(text)) + "' alt='" + esc(text) + "' width='"
                + (8 + 8 * text.length()) + "' height='20'/>";
    }

    // One dark bar per character, its height from the character's code.
    static byte[] png(String text) throws IOException {
        String t = text == null ? "" : text;
        BufferedImage image = new BufferedImage(8 + 8 * t.length(), 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < 20; y++) {
                int i = (x - 4) / 8;
                // The real API's images show the pod's content, but these carry no readable text.
                // Each character is a bar 6 pixels wide whose height is its code mod 16 plus 2.
                // For example 'A' (65) gives 65 % 16 = 1, so ink fills y from 17 to 19, 3 pixels
                // tall.
                boolean ink = x >= 4 && i < t.length() && (x - 4) % 8 < 6 && y >= 18 - t.charAt(i) % 16;
                image.setRGB(x, y, ink ? 0x202020 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // A quarter second of 8-bit mono tone whose pitch comes from the text.
    static byte[] wav(String text) {
        int rate = 8000;
        int samples = rate / 4;
        double pitch = 220 + Math.abs((text == null ? "" : text).hashCode() % 660);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** Evaluates + - * / ^ and parentheses, noting each step ("2*3 = 6"). */
    static final class Calc {
        final String input;
        final List<String> steps = new ArrayList<>();
        final List<String> hints = new ArrayList<>();
        final List<String> checks = new ArrayList<>();
        final BigDecimal value;
        private final MathContext context;
        private final String s;
        private int at;

        Calc(String input, int digits) {
            this.input = input;
            this.s = input.replace(" ", "");
            this.context = new MathContext(digits);
            BigDecimal v = sum();
            if (at != s.length()) {
                throw new IllegalArgumentException("cannot read " + input + " at " + at);
            }
            this.value = v.stripTrailingZeros();
        }

        private BigDecimal sum() {
            BigDecimal v = product();
            while (at < s.length() && (s.charAt(at) == '+' || s.charAt(at) == '-')) {
                char op = s.charAt(at++);
                BigDecimal w = product();
                v = step(v, op, w, op == '+' ? v.add(w, context) : v.subtract(w, context));
            }
            return v;
        }

        private BigDecimal product() {
            BigDecimal v = power();
            while (at < s.length() && (s.charAt(at) == '*' || s.charAt(at) == '/')) {
                char op = s.charAt(at++);
                BigDecimal w = power();
                if (op == '/' && w.signum() == 0) {
                    throw new IllegalArgumentException("division by zero");
                }
                v = step(v, op, w, op == '*' ? v.multiply(w, context) : v.divide(w, context));
            }
            return v;
        }

        private BigDecimal power() {
            BigDecimal v = atom();
            if (at < s.length() && s.charAt(at) == '^') {
                at++;
                BigDecimal w = power();
                // The real service also evaluates fractional and large exponents, but this parser
                // refuses any exponent that is not whole or whose magnitude is above 999. So
                // "2^0.5" throws, and query answers it on its arithmetic path with a did-you-mean
                // and success='false', or on its formula path with the error answer.
                if (w.stripTrailingZeros().scale() > 0 || w.abs().compareTo(BigDecimal.valueOf(999)) > 0) {
                    throw new IllegalArgumentException("whole exponents below 1000 only");
                }
                v = step(v, '^', w, v.pow(w.intValue(), context));
            }
            return v;
        }

        private BigDecimal atom() {
            if (at < s.length() && s.charAt(at) == '-') {
                at++;
                return atom().negate();
            }
            if (at < s.length() && s.charAt(at) == '(') {
                at++;
                BigDecimal v = sum();
                if (at >= s.length() || s.charAt(at++) != ')') {
                    throw new IllegalArgumentException("missing )");
                }
                return v;
            }
            int start = at;
            while (at < s.length() && (Character.isDigit(s.charAt(at)) || s.charAt(at) == '.')) {
                at++;
            }
            try {
                return new BigDecimal(s.substring(start, at));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("number expected at " + start);
            }
        }

        private BigDecimal step(BigDecimal a, char op, BigDecimal b, BigDecimal result) {
            steps.add(a.toPlainString() + " " + op + " " + b.toPlainString() + " = " + result.stripTrailingZeros().toPlainString());
            String r = result.stripTrailingZeros().toPlainString();
            hints.add("+-*/".indexOf(op) < 0 ? "multiply " + a.toPlainString() + " by itself " + b.toPlainString() + " times"
                    : new String[]{"add", "subtract", "multiply", "divide"}["+-*/".indexOf(op)] + " " + a.toPlainString() + " and " + b.toPlainString());
            checks.add(op == '+' ? r + " - " + b.toPlainString() + " = " + a.toPlainString()
                    : op == '-' ? r + " + " + b.toPlainString() + " = " + a.toPlainString()
                    : op == '/' || op == '*' && b.signum() != 0 ? r + " " + (op == '*' ? '/' : '*') + " " + b.toPlainString() + " = " + a.toPlainString()
                    : r + " = " + a.toPlainString() + " " + op + " " + b.toPlainString());
            return result;
        }
    }
}
