/*
 * Sends GET requests through an OkHttp client that is shared via the application object, and
 * returns either a result or a WAException. The constructor adopts the shared client or creates
 * one. It rebuilds that client with a call timeout, retry on connection failure and a User-Agent
 * interceptor, then stores the rebuilt client back on the application. fetchRaw routes through the
 * data cache's request executor when there is a pro purchase, and otherwise hands off to
 * sendRequest. Before each call, sendRequest may cancel running calls to other hosts, and for
 * autocomplete URLs it can retry against the fallback server URL.
 */
package app.auth

import android.util.Log
import com.github.scribejava.core.model.Response
import com.github.scribejava.core.model.Verb
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import java.io.InterruptedIOException
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.Call
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

/**
 * The application's network manager: it keeps the application in owner, a secret assembled from
 * string resources in viewPager, the HTTP client in adapter and the app id in tabLayout.
 */
class WolframAlphaConnection {
    @JvmField
    var owner: Any? = null
    /**
     * Holds the billing readiness last seen by sendRequest. Once it is true, the stale-call sweep
     * runs only for autocomplete queries.
     */
    @JvmField
    var attached = false
    @JvmField
    var viewPager: Any? = null
    @JvmField
    var adapter: Any? = null
    @JvmField
    val tabLayout: Any?

    constructor(type: Int) {
        // The when has only an else branch, so every type value builds the connection the same
        // way.
        when (type) {
            else -> {
                val application: WolframAlphaProApplication = WolframAlphaBaseApplication.sharedInstance
                owner = application
                attached = false
                viewPager = ""
                adapter = application.httpClient
                // Reuses the application's shared client when there is one. Otherwise a fresh client
                // is only the source of the builder below.
                if (adapter == null) {
                    adapter = OkHttpClient()
                }
                // viewPager is built from three string resources, appended in order here, after
                // the client is stored and at the very end. Its final value is their
                // concatenation.
                viewPager = (viewPager as String) + application.getString(R.string.secret_or_salt_1_key)
                val userAgent = (if (application.shouldDecodeUserAgent())
                    WolframAlphaActivity.decodeString(application.agentInfo)
                else application.agentInfo) + " " + application.getVersionName()
                // An OkHttp builder made with newBuilder shares the source client's connection
                // pool and dispatcher, so cancelling on either client reaches the same calls.
                val builder: OkHttpClient.Builder = (adapter as OkHttpClient).newBuilder()
                // 600 second timeout, stored in milliseconds
                val timeoutMillis = TimeUnit.SECONDS.toMillis(600L)
                // 600 seconds gives 600000 ms, which lies between 1 and Int.MAX_VALUE, so neither
                // check throws with the current constant.
                if (timeoutMillis > Int.MAX_VALUE) {
                    throw IllegalArgumentException("timeout too large")
                }
                if (timeoutMillis == 0L) {
                    throw IllegalArgumentException("timeout too small")
                }
                builder.callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                // Every request from this client carries the User-Agent built above: the agent name
                // (decoded when shouldDecodeUserAgent()) plus a space plus the version name.
                builder.addNetworkInterceptor(UserAgentInterceptor(0, userAgent))
                builder.retryOnConnectionFailure(true)
                val client = builder.build()
                adapter = client
                Logger.getLogger(WolframAlphaConnection::class.java.name).level = Level.FINE
                viewPager = (viewPager as String) + application.getString(R.string.key_secret_or_salt_2)
                tabLayout = application.appId
                // Storing the rebuilt client on the application means later connections adopt it
                // at the adapter lookup above instead of creating a new one.
                application.httpClient = client
                viewPager = (viewPager as String) + application.getString(R.string.three_secret_or_salt_key)
            }
        }
    }

    companion object {
        @JvmStatic
        fun removeAppId(result: String): String {
            var result = result
            if (result.contains("appid") && result.contains("?") && result.contains("&")
            ) {
                result = result.substring(0, result.indexOf("?"))
                        .plus(result.substring(result.indexOf("&")))
            }
            return result
        }
    }

    /**
     * sendRequest calls this before issuing a new call, so requests still running against a
     * previous apiHost are dropped.
     */
    fun cancelStaleRequests() {
        val dispatcher: Dispatcher = (adapter as OkHttpClient).dispatcher
        // Snapshot taken under the dispatcher lock (synchronous and asynchronous calls alike).
        // Cancelling happens after the lock is released.
        val calls: List<Call> = dispatcher.runningCalls()
        for (call in calls) {
            // A call is stale when its URL does not contain the current host.
            val stale = !call.request().url.toString().contains(
                (owner as WolframAlphaBaseApplication).apiHost
            )
            if (stale) {
                // it's okay to cancel this request
                call.cancel()
            }
        }
    }

    // Cancels every queued and running call of the client (the stop button while a request is
    // pending).
    fun cancelAll() {
        (adapter as OkHttpClient).dispatcher.cancelAll()
    }

    /**
     * Sends a request through the HTTP client.
     */
    fun sendRequest(query: String, errorDefault: String, useRegExCheckFlag: Boolean, requestTimingFlag: Boolean): Any? {
        val owner = owner as WolframAlphaBaseApplication
        val useOkHttp: Boolean = query.contains("api/autocomplete/")
        var result: Any? = null
        var wlfrmAlephException: WAException?
        try {
            val builder = Request.Builder()
            builder.url(query)
            val request = builder.build()
            // The sweep runs for any autocomplete URL, or once when billing readiness first turns
            // true. For example, with isBillingReady true and attached false it runs and sets
            // attached to true, and later non-autocomplete calls skip it.
            if (useOkHttp || (owner.isBillingReady && !attached)) {
                attached = owner.isBillingReady
                cancelStaleRequests()
            }
            val client = adapter as OkHttpClient
            // execute blocks the calling thread until a response arrives or the 600 s call timeout
            // ends.
            val httpResponse: okhttp3.Response = client.newCall(request).execute()
            // removeAppId is applied to the logged text so the part carrying the app id is
            // stripped first.
            Log.i("AnswerEngine", "" + removeAppId(httpResponse.toString()))
            // With useRegExCheckFlag the content type must also pass isXmlUtf8Response.
            if (httpResponse.isSuccessful &&
                (!useRegExCheckFlag || WolframAlphaBaseApplication.isXmlUtf8Response(httpResponse))) {
                wlfrmAlephException = null
                // requestTimingFlag selects the body text rather than the response object.
                result = if (requestTimingFlag) {
                    val body: ResponseBody = httpResponse.body
                    Objects.requireNonNull(body)
                    body.string()
                } else {
                    httpResponse
                }
            } else {
                // The response is closed because its body will not be handed to the caller.
                httpResponse.close()
                wlfrmAlephException = WAException(errorDefault)
            }
        } catch (e: Exception) {
            // An interrupted or timed-out call gets the localized interrupted message. Any other
            // exception is wrapped as it is.
            wlfrmAlephException = if (e is InterruptedIOException) {
                WAException(owner.getString(R.string.interruptedioexception))
            } else { WAException(e) }
            // The fallback applies only to autocomplete URLs. It swaps the primary server URL for
            // the alternate one, marks the application as using the alternate host, and returns
            // whatever the recursive call yields.
            if (useOkHttp && owner.shouldRetryWithFallbackServer(query, wlfrmAlephException)) {
                val fallbackUrl: String = query.replace(
                    owner.getServerUrl(false), owner.getServerUrl(true))
                owner.useAlternateHost = true
                return sendRequest(fallbackUrl, errorDefault, useRegExCheckFlag, requestTimingFlag)
            } else {
                // Requests against the development and test servers
                val developmentHost: Boolean =
                    query.contains("devel.answers.example") || query.contains("test.answers.example")
                // Clearing the application's client and manager makes the next constructed
                // connection start from a fresh OkHttpClient.
                if (useOkHttp && developmentHost) {
                    owner.networkManager = null
                    owner.httpClient = null
                }
                Log.e("AnswerEngine", "WolframAlphaConnection Request Exception: " + e)
            }
        }
        // An error always wins over a result, so callers check whether the returned Any is a
        // WAException.
        if (wlfrmAlephException != null) {
            return wlfrmAlephException
        }
        return result
    }

    /**
     * Returns a WAException on failure. On success it returns the response body when
     * requestTimingFlag is set, and the whole response otherwise.
     */
    fun fetchRaw(query: String, errorDefault: String, useRegExCheckFlag: Boolean, requestTimingFlag: Boolean): Any? {
        val owner = owner as WolframAlphaBaseApplication
        if (owner.hasProPurchase()) {
            var result: Any? = null
            var error: WAException?
            try {
                if (requestTimingFlag) {
                    Log.i("AnswerEngine", removeAppId(query))
                }
                val response: Response = owner.getDataCache().getRequestExecutor()
                    .sendRequest(query, true, true, false, true, "", Verb.GET)
                if (requestTimingFlag) {
                    Log.i("AnswerEngine", "" + removeAppId(response.toString()))
                }
                val code = response.code
                error = WAException(errorDefault)
                // Any code from 200 to 399 counts as success here, redirects included. sendRequest
                // instead relies on isSuccessful, which accepts only 200 to 299.
                if (code >= 200 && code < 400) {
                    var valid = true
                    if (useRegExCheckFlag) {
                        val contentType = WolframAlphaBaseApplication.getContentType(response)
                        // Both substrings must appear in the content type, and the match is
                        // case-sensitive. For example, "text/xml; charset=utf-8" passes, while
                        // "text/xml; charset=UTF-8" fails.
                        valid = contentType.contains("text/xml") && contentType.contains("charset=utf-8")
                    }
                    if (valid) {
                        result = if (requestTimingFlag) response.body else response
                        error = null
                    }
                }
                // error is still set when the code is out of range or the content check failed,
                // and that response is closed before the error is returned.
                if (error != null) {
                    response.close()
                }
            } catch (e: Exception) {
                error = WAException(e)
                Log.e("AnswerEngine", "WolframAlphaConnection Request Exception: " + e)
            }
            return error ?: result
        }
        // Without a pro purchase the request goes through the OkHttp path, with the same flags
        // passed along.
        return sendRequest(query, errorDefault, useRegExCheckFlag, requestTimingFlag)
    }
}
