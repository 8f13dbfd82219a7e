/*
 * STAND-IN, not the real service: plays the account server (OAuth 1.0a with HMAC-SHA1) on the
 * HTTPS stand-in (QueryApiStandIn). It keeps the accounts a test made through createAccount and
 * the tokens it issued, checks the signature of every request against the consumer secret a test
 * hands it (the app's own value) and the secret of the token it issued, and answers: request
 * token, the confirm-access page (e-mail and password, then a redirect to the callback with the
 * verifier), access token (verifier or x_auth_username/x_auth_password), introspect, account
 * details and account deletion.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountStandIn {
    private static final class Account {
        final String email;
        final String password;
        final String name;
        final String plan;
        final String uuid = UUID.randomUUID().toString();

        Account(String email, String password, String name, String plan) {
            this.email = email;
            this.password = password;
            this.name = name;
            this.plan = plan;
        }
    }

    private static final class Token {
        final String secret;
        final boolean access;
        final String callback;
        Account account;
        String verifier;

        Token(String secret, boolean access, String callback, Account account) {
            this.secret = secret;
            this.access = access;
            this.callback = callback;
            this.account = account;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    private static final Map<String, Token> TOKENS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String consumerSecret = "";
    private static int introspections;

    private AccountStandIn() {
    }

    /** Adds the account handlers to the HTTPS stand-in and serves the given hosts. */
    public static synchronized void start(String... hosts) throws Exception {
        QueryApiStandIn.handle("/auth/request-token", AccountStandIn::requestToken);
        QueryApiStandIn.handle("/auth/confirm-access", AccountStandIn::confirmAccess);
        QueryApiStandIn.handle("/auth/access-token", AccountStandIn::accessToken);
        QueryApiStandIn.handle("/auth/introspect", AccountStandIn::introspect);
        QueryApiStandIn.handle("/auth/account", AccountStandIn::account);
        QueryApiStandIn.handle("/auth/delete-account", AccountStandIn::deleteAccount);
        QueryApiStandIn.start(hosts);
    }

    /** The consumer secret the app signs with (the test hands over the app's own value). */
    public static synchronized void setConsumerSecret(String secret) {
        consumerSecret = secret;
    }

    public static synchronized void createAccount(String email, String password, String name, String plan) {
        ACCOUNTS.put(email, new Account(email, password, name, plan));
    }

    public static synchronized boolean hasAccount(String email) {
        return ACCOUNTS.containsKey(email);
    }

    /** Ends every access token of the account (as when it expires on the server's side). */
    public static synchronized void expireTokens(String email) {
        TOKENS.values().removeIf(token -> token.access && token.account != null && token.account.email.equals(email));
    }

    public static synchronized int introspections() {
        return introspections;
    }

    // ---- OAuth 1.0a ----

    private static String random() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static List<String[]> form(String raw) {
        List<String[]> pairs = new ArrayList<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            pairs.add(new String[] {
                URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)});
        }
        return pairs;
    }

    /** A request read once: its form fields and every OAuth parameter (header, query or body). */
    private static final class Signed {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, String> oauth = new HashMap<>();
        final List<String[]> signedParams = new ArrayList<>();
        String body = "";
        String signature;
    }

    private static Signed read(HttpExchange exchange) throws IOException {
        Signed request = new Signed();
        request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        List<String[]> params = new ArrayList<>(form(exchange.getRequestURI().getRawQuery()));
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.addAll(form(request.body));
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("OAuth ")) {
            Matcher matcher = Pattern.compile("([\\w]+)=\"([^\"]*)\"").matcher(authorization.substring(6));
            while (matcher.find()) {
                params.add(new String[] {matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8)});
            }
        }
        for (String[] param : params) {
            if (param[0].equals("oauth_signature")) {
                request.signature = param[1];
            } else {
                request.signedParams.add(param);
                if (!param[0].equals("realm")) {
                    (param[0].startsWith("oauth_") ? request.oauth : request.fields).put(param[0], param[1]);
                }
            }
        }
        return request;
    }

    /** True when the request carries a valid HMAC-SHA1 signature made with the token secret. */
    private static boolean signed(HttpExchange exchange, Signed request, String tokenSecret) {
        // Only HMAC-SHA1 is accepted here, while OAuth 1.0a also defines PLAINTEXT and RSA-SHA1,
        // so any other oauth_signature_method gives false. oauth_timestamp and oauth_nonce are
        // never read, unlike RFC 5849, under which the server rejects a nonce, timestamp and token
        // combination it has already seen, so the same signed request can be sent again and still
        // pass.
        if (request.signature == null || !"HMAC-SHA1".equals(request.oauth.get("oauth_signature_method"))
                || request.oauth.get("oauth_consumer_key") == null) {
            return false;
        }
        List<String> pairs = new ArrayList<>();
        for (String[] param : request.signedParams) {
            if (!param[0].equals("realm")) {
                pairs.add(encode(param[0]) + "=" + encode(param[1]));
            }
        }
        Collections.sort(pairs);
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":443$", "").toLowerCase();
        String base = exchange.getRequestMethod().toUpperCase() + "&" + encode("https://" + host + exchange.getRequestURI().getPath())
                + "&" + encode(String.join("&", pairs));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(request.signature);
        } catch (Exception e) {
            return false;
        }
    }

    private static void text(HttpExchange exchange, int code, String text) throws IOException {
        QueryApiStandIn.send(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, int code, JSONObject json) throws IOException {
        QueryApiStandIn.send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String issue(boolean access, String callback, Account account) {
        String token = random();
        String secret = random();
        TOKENS.put(token, new Token(secret, access, callback, account));
        return "oauth_token=" + token + "&oauth_token_secret=" + secret;
    }

    // ---- handlers ----

    private static synchronized void requestToken(HttpExchange exchange) throws IOException {
        Signed request = read(exchange);
        String callback = request.oauth.get("oauth_callback");
        if (!signed(exchange, request, "") || callback == null) {
            text(exchange, 401, "invalid signature");
            return;
        }
        text(exchange, 200, issue(false, callback, null) + "&oauth_callback_confirmed=true");
    }

    /** GET shows the sign-in page for a request token; POST signs in and redirects to the callback. */
    private static synchronized void confirmAccess(HttpExchange exchange) throws IOException {
        Signed request = read(exchange);
        String tokenName = request.fields.containsKey("token") ? request.fields.get("token") : request.oauth.get("oauth_token");
        Token token = tokenName == null ? null : TOKENS.get(tokenName);
        if (token == null || token.access) {
            text(exchange, 400, "unknown request token");
            return;
        }
        String error = "";
        if (exchange.getRequestMethod().equals("POST")) {
            Account account = ACCOUNTS.get(request.fields.get("email"));
            if (account != null && account.password.equals(request.fields.get("password"))) {
                token.account = account;
                token.verifier = random();
                // OAuth 1.0a treats the callback value "oob" as out-of-band, where the server
                // shows the verifier instead of redirecting. Here the token and verifier are
                // appended to whatever callback text the request token holds, and the response is
                // always a 302 to that text.
                String location = token.callback + (token.callback.contains("?") ? "&" : "?")
                        + "oauth_token=" + tokenName + "&oauth_verifier=" + token.verifier;
                exchange.getResponseHeaders().set("Location", location);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            error = "<p>Wrong e-mail or password.</p>";
        }
        String page = "<html><body>" + error + "<form method='post' action='/auth/confirm-access'>"
                + "<input type='hidden' name='token' value='" + tokenName + "'>"
                + "<input name='email'><input type='password' name='password'><button>Sign in</button></form></body></html>";
        QueryApiStandIn.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized void accessToken(HttpExchange exchange) throws IOException {
        Signed request = read(exchange);
        String tokenName = request.oauth.get("oauth_token");
        if (tokenName != null) {
            Token token = TOKENS.get(tokenName);
            if (token == null || token.access || token.verifier == null
                    || !token.verifier.equals(request.oauth.get("oauth_verifier")) || !signed(exchange, request, token.secret)) {
                text(exchange, 401, "invalid request token or verifier");
                return;
            }
            TOKENS.remove(tokenName);
            text(exchange, 200, issue(true, null, token.account));
            return;
        }
        if (!signed(exchange, request, "")) {
            text(exchange, 401, "invalid signature");
            return;
        }
        Account account = ACCOUNTS.get(request.fields.get("x_auth_username"));
        if (account == null || !account.password.equals(request.fields.get("x_auth_password"))) {
            text(exchange, 401, "wrong username or password");
            return;
        }
        text(exchange, 200, issue(true, null, account));
    }

    private static synchronized void introspect(HttpExchange exchange) throws IOException {
        Signed request = read(exchange);
        if (!signed(exchange, request, "")) {
            text(exchange, 401, "invalid signature");
            return;
        }
        introspections++;
        try {
            Token token = TOKENS.get(new JSONObject(request.body).optString("token"));
            boolean active = token != null && token.access && ACCOUNTS.containsValue(token.account);
            json(exchange, 200, new JSONObject().put("active", active).put("uuid", active ? token.account.uuid : ""));
        } catch (JSONException e) {
            text(exchange, 400, "not JSON");
        }
    }

    /** The account behind a signed access token, or null after answering 401. */
    private static Account holder(HttpExchange exchange) throws IOException {
        Signed request = read(exchange);
        Token token = TOKENS.get(String.valueOf(request.oauth.get("oauth_token")));
        if (token == null || !token.access || !signed(exchange, request, token.secret) || !ACCOUNTS.containsValue(token.account)) {
            text(exchange, 401, "invalid token");
            return null;
        }
        return token.account;
    }

    private static synchronized void account(HttpExchange exchange) throws IOException {
        Account account = holder(exchange);
        if (account == null) {
            return;
        }
        try {
            JSONObject subscriptions = new JSONObject();
            subscriptions.put("primarySubscription", account.plan == null ? JSONObject.NULL
                    : new JSONObject().put("plan", new JSONObject().put("name", account.plan)));
            json(exchange, 200, new JSONObject().put("account", new JSONObject()
                    .put("info", new JSONObject().put("name", account.name).put("email", account.email))
                    .put("persona", new JSONObject().put("classification", "Individual"))
                    .put("subscriptions", subscriptions)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * A deletion request: the Message parameter is a Wolfram-Language association of quoted
     * strings; the account whose e-mail is one of its values is deleted with its tokens.
     */
    private static synchronized void deleteAccount(HttpExchange exchange) throws IOException {
        String message = QueryApiStandIn.params(exchange).get("Message");
        Account found = null;
        if (message != null) {
            Matcher matcher = Pattern.compile("\"([^\"]*)\"\\s*->\\s*\"([^\"]*)\"").matcher(message);
            while (matcher.find() && found == null) {
                found = ACCOUNTS.get(matcher.group(2));
            }
        }
        if (found == null) {
            text(exchange, 404, "no such account");
            return;
        }
        ACCOUNTS.remove(found.email);
        expireTokens(found.email);
        text(exchange, 200, "deletion requested");
    }
}
