/*
 * STAND-IN, not the real service: the query API server's feedback form, added to the query API
 * stand-in (QueryApiStandIn) as a handler. It takes the form the app posts (appid, i = the query the
 * feedback is about, feedback, email, name, occupation, organization, country), keeps it for the
 * tests to read, and answers with a short acknowledgement made from the form; a form without
 * comments is refused (400, empty answer).
 * Install it with FeedbackStandIn.install() after QueryApiStandIn.start(hosts...).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FeedbackStandIn {
    /** Path of the form on the API hosts. */
    public static final String PATH = "/v2/feedback";
    private static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    private FeedbackStandIn() {
    }

    public static void install() {
        QueryApiStandIn.handle(PATH, FeedbackStandIn::feedback);
    }

    /** The forms taken so far, oldest first. */
    public static List<Map<String, String>> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    private static void feedback(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            QueryApiStandIn.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(name, value);
        }
        String comments = form.getOrDefault("feedback", "").trim();
        if (comments.isEmpty()) {
            QueryApiStandIn.send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        RECEIVED.add(form);
        String about = form.getOrDefault("i", "");
        String answer = "Feedback received (" + comments.length() + " characters"
                + (about.isEmpty() ? "" : ", about \"" + about + "\"") + ")";
        QueryApiStandIn.send(exchange, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }
}
