/*
 * STAND-IN, not the real service: the subscription server that verifies a store purchase, played
 * as a handler on QueryApiStandIn. It answers every receipt "unpaid" (the server's "Failed to verify
 * receipt" error) unless a test's own call to setPurchase(...) registered that purchase token for
 * that product; then it answers an active subscription of the product's use type. A receipt
 * verified in a request signed for an account (its OAuth token) stays with that account, so the
 * account's later requests without a receipt get the same answer; any other request without a
 * receipt gets "Plan was not found". It keeps no other state and holds no key.
 * start(url) binds the handler to the path of the verification URL the app builds and makes its
 * host resolve to 127.0.0.1 (see QueryApiStandIn.start).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SubscriptionStandIn {
    private static final Map<String, String[]> PURCHASES = new ConcurrentHashMap<>();
    private static final Map<String, String[]> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Pattern ACCOUNT = Pattern.compile("oauth_token=\"([^\"]+)\"");
    private static final Pattern TOKEN = Pattern.compile("\"purchaseToken\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern PRODUCT = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]*)\"");
    private static volatile int requests;

    private SubscriptionStandIn() {
    }

    /** Serves the verification URL that the app builds (https://host/path). */
    public static void start(String url) throws Exception {
        URL parsed = new URL(url);
        String path = parsed.getPath().isEmpty() ? "/" : parsed.getPath();
        QueryApiStandIn.handle(path, SubscriptionStandIn::verify);
        QueryApiStandIn.start(parsed.getHost());
    }

    /** A test's own purchase: this token of this store product is paid, per periodUnit ("Month"/"Year"). */
    public static void setPurchase(String purchaseToken, String productId, String periodUnit) {
        PURCHASES.put(purchaseToken, new String[] {productId, periodUnit});
    }

    public static void clear() {
        PURCHASES.clear();
        ACCOUNTS.clear();
        requests = 0;
    }

    /** Number of verification requests answered since the last clear(). */
    public static int requests() {
        return requests;
    }

    private static void verify(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests++;
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher account = ACCOUNT.matcher(authorization == null ? "" : authorization);
        String user = account.find() ? account.group(1) : null;
        Matcher token = TOKEN.matcher(body);
        Matcher product = PRODUCT.matcher(body);
        String[] purchase;
        String answer;
        if (!token.find()) {
            purchase = user == null ? null : ACCOUNTS.get(user);
            answer = purchase == null ? error("404", "Plan was not found") : active(purchase);
        } else {
            purchase = PURCHASES.get(token.group(1));
            if (purchase == null || !product.find() || !purchase[0].equals(product.group(1))) {
                answer = error("400", "Failed to verify receipt");
            } else {
                if (user != null) {
                    ACCOUNTS.put(user, purchase);
                }
                answer = active(purchase);
            }
        }
        QueryApiStandIn.send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String active(String[] purchase) {
        return "{\"success\":true,\"obj\":{\"status\":\"SUBSCRIPTION_STATE_ACTIVE\",\"paymentTerms\":\"Android\","
                + "\"productLevel\":\"Pro\",\"useType\":\"" + useType(purchase[0]) + "\","
                + "\"period\":{\"Value\":1,\"Unit\":\"" + purchase[1] + "\"}}}";
    }

    // The store products: "a" commercial, "b" student, "c" educational.
    private static String useType(String productId) {
        switch (productId) {
            case "b":
                return "Student";
            case "c":
                return "Educational";
            default:
                return "Commercial";
        }
    }

    private static String error(String code, String message) {
        return "{\"success\":false,\"error\":{\"errorCode\":\"" + code + "\",\"errorMessage\":\"" + message + "\"}}";
    }
}
