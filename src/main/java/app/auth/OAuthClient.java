/*
 * Builds, signs and sends OAuth 1.0 requests for the account and billing services. sendRequest
 * reads the token, secret, verifier and credentials from the shared application's pro data and
 * adds the flow-specific and standard OAuth parameters. computeSignature then signs the method,
 * the normalized URL and the sorted parameters with HMAC-SHA1, and addOAuthHeader, through
 * sortedParameters, places the OAuth parameters in an Authorization header or the form body. The
 * request goes out through the HttpClient picked in the constructor, either as a string payload or
 * as form-encoded bytes; close releases that client.
 */
package app.auth;

import android.util.Log;

import app.insets.IdGenerator;

import com.github.scribejava.core.exceptions.OAuthException;
import com.github.scribejava.core.exceptions.OAuthParametersMissingException;
import com.github.scribejava.core.exceptions.OAuthSignatureException;
import com.github.scribejava.core.builder.api.DefaultApi10a;
import com.github.scribejava.core.httpclient.HttpClient;
import com.github.scribejava.core.httpclient.HttpClientConfig;
import com.github.scribejava.core.httpclient.HttpClientProvider;
import com.github.scribejava.core.httpclient.jdk.JDKHttpClient;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Parameter;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.services.HMACSha1SignatureService;
import com.github.scribejava.core.utils.OAuthEncoder;
import com.github.scribejava.core.utils.Preconditions;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Signs requests with OAuth 1.0 HMAC-SHA1 and sends them through the HttpClient picked in the
 * constructor.
 */
public final class OAuthClient implements Closeable {
    /**
     * Sent as oauth_consumer_key. consumerSecret supplies the first half of the HMAC key in
     * computeSignature.
     */
    public final String consumerKey;
    public final String consumerSecret;
    /**
     * Owned by this client: every sendRequest call uses it, and close shuts it down.
     */
    public final HttpClient service;
    public final DefaultApi10a apiConfig;
    /**
     * Captured once at construction. When it or its pro data is null, sendRequest adds no OAuth
     * parameters and the request goes out unsigned.
     */
    public final WolframAlphaBaseApplication session;

    /**
     * typedHolder is handed unchanged to each discovered provider's createClient.
     */
    public OAuthClient(DefaultApi10a apiConfig, String consumerKey, String consumerSecret, HttpClientConfig typedHolder) {
        HttpClient oAuthServiceCreate;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        // Factories are tried in discovery order and the first non-null client wins; if none
        // yields one, the JDK client is used.
        Iterator it = ServiceLoader.load(HttpClientProvider.class).iterator();
        while (true) {
            if (!it.hasNext()) {
                oAuthServiceCreate = new JDKHttpClient();
                break;
            }
            oAuthServiceCreate = ((HttpClientProvider) it.next()).createClient(typedHolder);
            if (oAuthServiceCreate != null) {
                break;
            }
        }
        this.service = oAuthServiceCreate;
        this.apiConfig = apiConfig;
        this.session = WolframAlphaBaseApplication.sharedInstance;
    }

    /**
     * With inHeader false, the OAuth parameters, signature included, become form body parameters
     * and no header is added. Otherwise they form one Authorization header in which keys are
     * written raw and values are percent-encoded and quoted.
     */
    public static void addOAuthHeader(OAuthRequest signUpViewHolder, boolean inHeader) {
        if (!inHeader) {
            Iterator it = sortedParameters(signUpViewHolder).iterator();
            while (it.hasNext()) {
                Parameter requestParameter = (Parameter) it.next();
                signUpViewHolder.addBodyParameter(requestParameter.getKey(), requestParameter.getValue());
            }
            return;
        }
        ArrayList arrayListSortedParameters = sortedParameters(signUpViewHolder);
        StringBuilder sb = new StringBuilder();
        sb.append("OAuth ");
        Iterator it2 = arrayListSortedParameters.iterator();
        while (it2.hasNext()) {
            Parameter requestParameter2 = (Parameter) it2.next();
            // "OAuth " is six characters long, so a comma goes before every pair except the first;
            // a=1 and b=2 give OAuth a="1", b="2".
            if (sb.length() > 6) {
                sb.append(", ");
            }
            sb.append(requestParameter2.getKey());
            sb.append("=\"");
            sb.append(OAuthEncoder.encode(requestParameter2.getValue()));
            sb.append('\"');
        }
        signUpViewHolder.addHeader("Authorization", sb.toString());
    }

    /**
     * Returns every OAuth parameter except oauth_signature in sorted order, then the signature as
     * the final entry, so the signature always ends the header or body list. If the request has no
     * oauth_signature, that final entry holds a null value.
     */
    public static ArrayList sortedParameters(OAuthRequest signUpViewHolder) {
        Map map = signUpViewHolder.getOauthParameters();
        ArrayList arrayList = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (!((String) entry.getKey()).equals("oauth_signature")) {
                arrayList.add(new Parameter((String) entry.getKey(), (String) entry.getValue()));
            }
        }
        ArrayList sortedList = new ArrayList(arrayList);
        Collections.sort(sortedList);
        sortedList.add(new Parameter("oauth_signature", (String) map.get("oauth_signature")));
        return sortedList;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        this.service.close();
    }

    /**
     * useToken adds the stored oauth_token, and useTokenSecret puts the stored token secret into
     * the signing key. requestTokenFlow selects callback-or-verifier parameters, and inHeader
     * chooses header or body placement. InterruptedException and ExecutionException from the
     * client are rethrown as IOException.
     */
    public final Response sendRequest(String url, boolean useToken, boolean useTokenSecret, boolean requestTokenFlow, boolean inHeader, String jsonBody, Verb verb) throws IOException {
        OAuthRequest signUpViewHolder = new OAuthRequest(verb, url);
        Verb requestVerb = signUpViewHolder.getVerb();
        Map<String, String> headers = signUpViewHolder.getHeaders();
        WolframAlphaBaseApplication wolframAlphaBaseApplication = this.session;
        if (wolframAlphaBaseApplication != null && wolframAlphaBaseApplication.getCompleteProData() != null) {
            wolframAlphaBaseApplication.getCompleteProData().getClass();
            String token = (String) wolframAlphaBaseApplication.getCompleteProData().getOauthResults().get("oauth_token");
            String tokenSecret = (String) wolframAlphaBaseApplication.getCompleteProData().getOauthResults().get("oauth_token_secret");
            String verifier = wolframAlphaBaseApplication.getCompleteProData().getOauthVerifier();
            String userAgentName = WolframAlphaActivity.decodeString(((WolframAlphaProApplication) wolframAlphaBaseApplication).agentInfo);
            DefaultApi10a config = this.apiConfig;
            // Without a usable token and a non-empty verifier, the request asks for a new token
            // and names the callback; once both exist, it sends them together to exchange them.
            if (requestTokenFlow) {
                if (!useToken || token == null || verifier.isEmpty()) {
                    signUpViewHolder.addOAuthParameter("oauth_callback", "comvendorid://create");
                } else {
                    signUpViewHolder.addOAuthParameter("oauth_token", token);
                    signUpViewHolder.addOAuthParameter("oauth_verifier", verifier);
                }
            } else if (!url.equals(config.getAccessTokenEndpoint())) {
                if (useToken) {
                    signUpViewHolder.addOAuthParameter("oauth_token", token);
                }
            } else {
                signUpViewHolder.addBodyParameter("x_auth_username", wolframAlphaBaseApplication.getCompleteProData().getUsername());
                signUpViewHolder.addBodyParameter("x_auth_password", wolframAlphaBaseApplication.getCompleteProData().getPassword());
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            }
            // With an empty token secret, the HMAC key is the encoded consumer secret followed by
            // a bare "&".
            if (!useTokenSecret || tokenSecret == null) {
                tokenSecret = "";
            }
            String userAgent = IdGenerator.startBuilder(userAgentName, " ").append(wolframAlphaBaseApplication.getVersionName()).toString();
            // The introspect endpoint and any URL containing the billing host send jsonBody as a
            // JSON payload. Only billing requests also get a User-Agent built from the agent info
            // and the version name.
            if (url.equals("https://".concat(AccountUrls.accountHost()).concat("/auth/introspect")) || url.contains(wolframAlphaBaseApplication.getBillingHost())) {
                signUpViewHolder.setPayload(jsonBody);
                headers.put("Content-Type", "application/json; charset=utf-8");
                if (url.contains(wolframAlphaBaseApplication.getBillingHost())) {
                    headers.put("User-Agent", userAgent);
                }
            }
            ((AccountUrls) config).getClass();
            config.getClass();
            new Random();
            Random random = new SecureRandom();
            // The timestamp is whole seconds. The nonce is a secure random int plus that same
            // seconds value, added as numbers before becoming text, so -3 and 100 give "97".
            Long lValueOf = Long.valueOf(System.currentTimeMillis() / 1000);
            signUpViewHolder.addOAuthParameter("oauth_timestamp", lValueOf + "");
            signUpViewHolder.addOAuthParameter("oauth_nonce", random.nextInt() + (System.currentTimeMillis() / 1000) + "");
            signUpViewHolder.addOAuthParameter("oauth_consumer_key", this.consumerKey);
            signUpViewHolder.addOAuthParameter("oauth_signature_method", "HMAC-SHA1");
            signUpViewHolder.addOAuthParameter("oauth_version", "1.0");
            // Signing happens after all OAuth, query and body parameters are set, because
            // computeSignature covers all of them. A failure here or in addOAuthHeader is only
            // logged, and the request is still sent.
            try {
                signUpViewHolder.addOAuthParameter("oauth_signature", computeSignature(signUpViewHolder, tokenSecret));
            } catch (Exception e) {
                Log.e("Vendor|App", "Exception while adding signature " + e.getClass().getName());
            }
            try {
                addOAuthHeader(signUpViewHolder, inHeader);
            } catch (Exception e) {
                Log.e("Vendor|App", "Exception while adding signature " + e);
            }
        }
        // A string payload, which this method sets only for JSON requests, is sent as is.
        // Otherwise the form-encoded body parameters are sent as bytes in the platform default
        // charset.
        String payload = signUpViewHolder.getStringPayload();
        HttpClient oAuthService = this.service;
        try {
            if (payload != null) {
                return oAuthService.execute(null, headers, requestVerb, signUpViewHolder.getCompleteUrl(), payload);
            }
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException(e);
        }
        String requestUrl = signUpViewHolder.getCompleteUrl();
        String body = signUpViewHolder.getBodyParams().asFormUrlEncodedString();
        byte[] bytes;
        try {
            bytes = body.getBytes(Charset.defaultCharset().name());
        } catch (UnsupportedEncodingException e) {
            throw new OAuthException("Unsupported Charset: " + Charset.defaultCharset().name(), e);
        }
        try {
            return oAuthService.execute(null, headers, requestVerb, requestUrl, bytes);
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException(e);
        }
    }

    /**
     * Signs the base string METHOD&encodedBaseUrl&encodedParams with the consumer secret and
     * tokenSecret. Throws OAuthParametersMissingException when there are no OAuth parameters,
     * OAuthException for a malformed URL, and OAuthSignatureException, wrapping the cause, when
     * signing fails.
     */
    public final String computeSignature(OAuthRequest signUpViewHolder, String tokenSecret) {
        this.apiConfig.getClass();
        Map map = signUpViewHolder.getOauthParameters();
        String url = signUpViewHolder.getUrl();
        if (map == null || map.size() <= 0) {
            throw new OAuthParametersMissingException(signUpViewHolder);
        }
        String encodedMethod = OAuthEncoder.encode(signUpViewHolder.getVerb().name());
        // default ports are dropped from the signed base URL
        String baseUrl = url;
        if (url.startsWith("http://") && (url.endsWith(":80") || url.contains(":80/"))) {
            baseUrl = url.replaceAll("\\?.*", "").replaceAll(":80", "");
        } else if (url.startsWith("https://") && (url.endsWith(":443") || url.contains(":443/"))) {
            baseUrl = url.replaceAll("\\?.*", "").replaceAll(":443", "");
        }
        // The query is stripped in every case, so only the scheme, host, any non-default port and
        // the path end up in the signed URL.
        String strEncode = OAuthEncoder.encode(baseUrl.replaceAll("\\?.*", ""));
        ArrayList arrayList = new ArrayList();
        try {
            ArrayList queryParameters = new ArrayList();
            // Query pairs from the URL are decoded here and re-encoded below. A name without "="
            // gets an empty value, so ?a&b=2 yields a="" and b=2.
            String query = new URL(url).getQuery();
            if (query != null && !query.isEmpty()) {
                for (String pair : query.split("&")) {
                    String[] strArrSplit = pair.split("=");
                    queryParameters.add(new Parameter(OAuthEncoder.decode(strArrSplit[0]), strArrSplit.length > 1 ? OAuthEncoder.decode(strArrSplit[1]) : ""));
                }
            }
            // Query, query-string, body and OAuth parameters are merged into one list. The order
            // comes from Parameter's natural ordering.
            queryParameters.addAll(signUpViewHolder.getQueryStringParams().getParams());
            arrayList.addAll(queryParameters);
            arrayList.addAll(signUpViewHolder.getBodyParams().getParams());
            ArrayList oauthParameters = new ArrayList();
            if (map != null && !map.isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    oauthParameters.add(new Parameter((String) entry.getKey(), (String) entry.getValue()));
                }
            }
            arrayList.addAll(oauthParameters);
            ArrayList sortedParameters = new ArrayList(arrayList);
            Collections.sort(sortedParameters);
            String strSubstring = "";
            if (!sortedParameters.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                Iterator it = sortedParameters.iterator();
                while (it.hasNext()) {
                    Parameter requestParameter = (Parameter) it.next();
                    // Each pair gets a leading "&", and the first one is dropped afterwards.
                    // Sorted a=1 and b=2 give a=1&b=2, which the base string then encodes again as
                    // a%3D1%26b%3D2.
                    sb.append("&");
                    String encodedKey = OAuthEncoder.encode(requestParameter.getKey());
                    String encodedValue = OAuthEncoder.encode(requestParameter.getValue());
                    StringBuilder pairBuilder = new StringBuilder(encodedKey.length() + 1 + encodedValue.length());
                    pairBuilder.append(encodedKey);
                    pairBuilder.append("=");
                    pairBuilder.append(encodedValue);
                    sb.append(pairBuilder.toString());
                }
                strSubstring = sb.substring(1);
            }
            String baseString = encodedMethod + "&" + strEncode + "&" + OAuthEncoder.encode(strSubstring);
            String secret = this.consumerSecret;
            try {
                String message = "Base string can't be null or empty string";
                if (!Preconditions.hasText(baseString)) {
                    throw new IllegalArgumentException(!Preconditions.hasText(message) ? "Received an invalid parameter" : message);
                }
                // HMAC-SHA1 with the key OAuthEncoder.encode(secret) + "&" + OAuthEncoder.encode(tokenSecret)
                return new HMACSha1SignatureService().getSignature(baseString, secret, tokenSecret);
            } catch (RuntimeException e) {
                throw new OAuthSignatureException("Error while signing string: ".concat(baseString), e);
            }
        } catch (MalformedURLException e) {
            throw new OAuthException("Malformed URL", e);
        }
    }
}
