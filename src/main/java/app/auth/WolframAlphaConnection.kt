package app.auth

import a1.b_2
import app.camera.d1_2
import app.camera.l0_2
import app.async.QueryTask
import androidx.camera.core.impl.m_2
import androidx.viewpager2.widget.ViewPager2
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bumptech.glide.manager.p_2
import com.github.scribejava.core.model.Verb
import com.google.android.gms.internal.mlkit_vision_common.q9_2
import com.google.android.gms.tasks.DuplicateTaskCompletionException
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.material.tabs.TabLayout
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.view.QueryInputView
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.fragment.ImageQueryFragment
import com.fenvetra.android.alphapro.fragment.ObvaNixViewTabListener
import i7.f_2
import i7.h
import i7.i_2
import i7.j_2
import java.io.File
import java.io.InterruptedIOException
import java.util.ArrayDeque
import java.util.Collections
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.math.min
import app.camera.capture.g1_2
import ua.n_2
import ua.q_2
import ua.r_2
import ua.s_2
import ua.w_2
import ua.y_2
import ya.o_2

/**
 * One class serves two roles chosen by constructor. The tab constructor keeps the tab layout,
 * pager and tab strategy. The Int constructor keeps the application in owner, a secret assembled
 * from string resources in viewPager, the HTTP client in adapter and the app id in tabLayout.
 */
class WolframAlphaConnection {
    @JvmField
    var owner: Any? = null
    @JvmField
    var attached = false
    @JvmField
    var viewPager: Any? = null
    @JvmField
    var adapter: Any? = null
    @JvmField
    val tabLayout: Any?

    constructor(type: Int) {
        // Type 1 only makes a plain lock object and a p_2. owner and adapter stay null and
        // attached stays false.
        when (type) {
            1 -> {
                tabLayout = Any()
                viewPager = p_2(4)
            }
            else -> {
                val application: WolframAlphaProApplication = WolframAlphaBaseApplication.instance
                owner = application
                attached = false
                viewPager = ""
                adapter = application.serviceClient
                // Reuses the application's shared client when there is one. Otherwise a fresh r_2
                // is only the source of the builder below.
                if (adapter == null) {
                    adapter = r_2()
                }
                // The secret is built by appending resource strings in a fixed order. uploadImage
                // signs with the whole string, so the order of these appends matters.
                viewPager = (viewPager as String) + application.getString(R.string.secret_or_salt_1_key)
                val userAgent = (if (application.shouldDecodeUserAgent())
                    WolframAlphaActivity.decodeString(application.userAgentName)
                else application.userAgentName) + " " + application.getUserAgentDetails()
                val builder: q_2 = (adapter as r_2).a()
                // 600 second timeout, stored in milliseconds
                val timeoutMillis = TimeUnit.SECONDS.toMillis(600L)
                // 600 s is 600,000 ms, which is positive and within Int range, so neither check
                // throws with this constant.
                if (timeoutMillis > Int.MAX_VALUE) {
                    throw IllegalArgumentException("timeout too large")
                }
                if (timeoutMillis == 0L) {
                    throw IllegalArgumentException("timeout too small")
                }
                builder.x = timeoutMillis.toInt()
                // Every request from this client carries the User-Agent built above: the name
                // (decoded when shouldDecodeUserAgent()) plus a space plus the details.
                builder.d.add(UserAgentInterceptor(0, userAgent))
                builder.f = true
                val client = r_2(builder)
                adapter = client
                Logger.getLogger(WolframAlphaConnection::class.java.name).level = Level.FINE
                viewPager = (viewPager as String) + application.getString(R.string.key_secret_or_salt_2)
                tabLayout = application.appId
                // Stored back so the next connection reuses this client instead of building
                // another.
                application.serviceClient = client
                viewPager = (viewPager as String) + application.getString(R.string.three_secret_or_salt_key)
            }
        }
    }

    constructor(tabLayout: TabLayout, viewPager: ViewPager2, tabConfigurationStrategy: i_2) {
        this.tabLayout = tabLayout
        this.viewPager = viewPager
        this.owner = tabConfigurationStrategy
    }

    /**
     * May be called only once, and only after the pager has an adapter. attached is set before the
     * callbacks are registered.
     */
    fun attach() {
        val tabLayout = this.tabLayout as TabLayout
        val viewPager = this.viewPager as ViewPager2
        if (attached) {
            throw IllegalStateException("TabLayoutMediator is already attached")
        }
        adapter = viewPager.adapter
        if (adapter == null) {
            throw IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter")
        }
        attached = true

        // Add our custom OnPageChangeCallback to the ViewPager
        (viewPager.b0.b as ArrayList<Any?>).add(j_2(tabLayout))

        // Select the ViewPager page when a tab is selected
        val tabSelectedListener = ObvaNixViewTabListener(1, viewPager)
        // The listener is added only if an equal one is not already present.
        val selectedListeners = tabLayout.K0
        if (!selectedListeners.contains(tabSelectedListener)) {
            selectedListeners.add(tabSelectedListener)
        }

        // Add our custom AdapterDataObserver
        (adapter as l0_2).q(d1_2(2, this))

        // Now we'll populate ourselves from the pager adapter
        populateTabs()

        // Now update the scroll position to match the ViewPager's current item
        tabLayout.h(viewPager.currentItem, 0f, true, true, true)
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

    fun isSuccessful(): Boolean {
        synchronized(tabLayout!!) { return attached && (adapter as Exception?) == null }
    }

    val result: Any?
        /**
         * Returns the result of the Task, if it has already completed.
         *
         *
         * Tasks that completed successfully will return the result value.
         *
         * @throws RuntimeExecutionException if the task failed. The [Throwable] that
         * caused the Task to fail will be set as the cause of the
         * `RuntimeExecutionException`.
         */
        get() {
            synchronized(tabLayout!!) {
                n5.q_2.e("Task is not yet complete", attached)
                // A stored failure is rethrown wrapped. Otherwise owner is the result.
                val exception = adapter as Exception?
                if (exception != null) {
                    throw RuntimeExecutionException(exception)
                }
                return owner
            }
        }

    /**
     * Rebuilds the tabs, one per adapter item c(), each passed to the strategy with its index.
     */
    fun populateTabs() {
        val tabLayout = tabLayout as TabLayout
        val tabsList = tabLayout.a0
        tabLayout.f()
        val adapter = adapter as l0_2?
        if (adapter != null) {
            val newTabCount: Int = adapter.c()
            for (i in 0 until newTabCount) {
                val tab: f_2 = tabLayout.e()
                (owner as i_2).a(tab, i)
                val position = tabsList.size
                if (tab.d !== tabLayout) {
                    throw IllegalArgumentException("Tab belongs to a different TabLayout.")
                }
                // The tab is always appended at the end, so the loop below never runs, and
                // tabLayout.c is reset to -1 on every insert.
                tab.b = position
                tabsList.add(position, tab)
                // Update the positions of the tabs after the inserted one
                val count = tabsList.size
                var newIndicatorPosition = -1
                for (j in position + 1 until count) {
                    if (tabsList[j].b == tabLayout.c) {
                        newIndicatorPosition = j
                    }
                    tabsList[j].b = j
                }
                tabLayout.c = newIndicatorPosition
                val tabView: h = tab.e
                tabView.isSelected = false
                tabView.isActivated = false
                val slidingTabIndicator: ViewGroup = tabLayout.c0
                val tabPosition = tab.b
                // -2 and -1 are WRAP_CONTENT and MATCH_PARENT.
                val params = LinearLayout.LayoutParams(-2, -1)
                // In this mode tabs share the width equally through weight 1 and width 0.
                if (tabLayout.B0 == 1 && tabLayout.y0 == 0) {
                    params.width = 0
                    params.weight = 1.0f
                } else {
                    params.width = -2
                    params.weight = 0.0f
                }
                slidingTabIndicator.addView(tabView, tabPosition, params)
            }
            // Make sure we reflect the currently set ViewPager item
            if (newTabCount > 0) {
                val lastItem: Int = tabLayout.getTabCount() - 1
                // Clamped to the last tab. Example: pager item 5 with 3 tabs gives 2.
                val currentItem: Int = min((viewPager as ViewPager2).currentItem, lastItem)
                if (currentItem != tabLayout.getSelectedTabPosition()) {
                    tabLayout.g(
                        if (currentItem >= 0 && currentItem < tabLayout.getTabCount()) tabsList[currentItem] else null,
                        true
                    )
                }
            }
        }
    }

    fun cancelStaleRequests() {
        val dispatcher: b_2 = (adapter as r_2).a
        // Snapshot taken under the dispatcher lock. Cancelling happens after the lock is released.
        val calls: List<Any?> = synchronized(dispatcher) {
            val runningCalls = (dispatcher.Y as ArrayDeque<o_2>).map { it.Y }
            Collections.unmodifiableList(runningCalls)
        }
        for (call in calls as List<ya.r_2>) {
            // A call is stale when its h_2 value does not contain the current host.
            val stale = !(call.X.b as n_2).h_2.contains(
                (owner as WolframAlphaBaseApplication).getCurrentHost()
            )
            if (stale) {
                // it's okay to cancel this request
                call.c()
            }
        }
    }

    /**
     * Sends a request through the HTTP client.
     */
    fun sendRequest(query: String, errorDefault: String, useRegExCheckFlag: Boolean, requestTimingFlag: Boolean): Any? {
        val owner = owner as WolframAlphaBaseApplication
        // Only autocomplete queries take the stale-cancel, fallback-retry and development-host
        // paths below.
        val useOkHttp: Boolean = query.contains("api/autocomplete/")
        var result: Any? = null
        var wlfrmAlephException: WAException?
        try {
            val builder = m_2()
            builder.h(query)
            val request = g1_2(builder)
            // Autocomplete always cancels stale calls. Other queries do so only the first time
            // billing is ready while attached is false. attached then records the billing state.
            if (useOkHttp || (owner.isBillingReady && !attached)) {
                attached = owner.isBillingReady
                cancelStaleRequests()
            }
            val client = adapter as r_2
            val httpResponse: w_2 = ya.r_2(client, request).e()
            Log.i("AnswerEngine", "" + removeAppId(httpResponse.toString()))
            // With useRegExCheckFlag the content type must also pass isCurrentContentTypeValid.
            if (httpResponse.l0 &&
                (!useRegExCheckFlag || WolframAlphaBaseApplication.isCurrentContentTypeValid(httpResponse))) {
                wlfrmAlephException = null
                // requestTimingFlag selects the body's m() value rather than the response object.
                result = if (requestTimingFlag) {
                    val body: y_2 = httpResponse.c0
                    Objects.requireNonNull(body)
                    body.m()
                } else {
                    httpResponse
                }
            } else {
                wlfrmAlephException = WAException(errorDefault)
            }
        } catch (e: Exception) {
            wlfrmAlephException = if (e is InterruptedIOException) {
                WAException(owner.getString(R.string.interruptedioexception))
            } else { WAException(e) }
            if (useOkHttp && owner.shouldRetryWithFallbackServer(query, wlfrmAlephException)) {
                val fallbackUrl: String = query.replace(
                    owner.getServerUrl(false), owner.getServerUrl(true))
                owner.isDarkTheme = true
                sendRequest(fallbackUrl, errorDefault, useRegExCheckFlag, requestTimingFlag)
            } else {
                // Requests against the development and test servers
                val developmentHost: Boolean =
                    query.contains("devel.answers.example") || query.contains("test.answers.example")
                // Clearing both fields makes the next connection build a new client.
                if (useOkHttp && developmentHost) {
                    owner.networkManager = null
                    owner.serviceClient = null
                }
                Log.e("AnswerEngine", "WolframAlphaConnection Request Exception: " + e)
            }
        }
        // Callers get either a WAException or the result and must check the type.
        if (wlfrmAlephException != null) {
            return wlfrmAlephException
        }
        return result
    }

    fun fetchRaw(query: String, errorDefault: String, useRegExCheckFlag: Boolean, requestTimingFlag: Boolean): Any? {
        val owner = owner as WolframAlphaBaseApplication
        // Pro purchasers go through the data cache executor. Everyone else goes through
        // sendRequest.
        if (owner.hasProPurchase()) {
            var result: Any? = null
            var error: WAException?
            try {
                if (requestTimingFlag) {
                    Log.i("AnswerEngine", removeAppId(query))
                }
                val response: s4.b_2 = owner.getDataCache().getRequestExecutor()
                    .execute(query, true, true, false, true, "", Verb.GET)
                if (requestTimingFlag) {
                    Log.i("AnswerEngine", "" + removeAppId(response.toString()))
                }
                val code = response.c
                // Preset to the default error and cleared only for an accepted response.
                error = WAException(errorDefault)
                // Any status from 200 to 399 counts, redirects included.
                if (code >= 200 && code < 400) {
                    var valid = true
                    if (useRegExCheckFlag) {
                        val contentType = WolframAlphaBaseApplication.getContentType(response)
                        // Both substrings must appear in this exact case.
                        valid = contentType.contains("text/xml") && contentType.contains("charset=utf-8")
                    }
                    if (valid) {
                        result = if (requestTimingFlag) response.b() else response
                        error = null
                    }
                }
            } catch (e: Exception) {
                error = WAException(e)
                Log.e("AnswerEngine", "WolframAlphaConnection Request Exception: " + e)
            }
            return error ?: result
        }
        return sendRequest(query, errorDefault, useRegExCheckFlag, requestTimingFlag)
    }

    /**
     * Uploads an image for an image query; the outcome is handed to the upload callback.
     */
    fun uploadImage(
        file: File,
        queryInput: QueryInputView,
        bitmap: Bitmap,
        initialImage: Boolean,
        imageFragment: ImageQueryFragment,
        context: Context
    ) {
        val appId = tabLayout as String
        queryInput.setProgressBarVisibility(View.VISIBLE)
        val handler = Handler(Looper.getMainLooper())
        val secret = viewPager as String
        val owner = owner as WolframAlphaBaseApplication
        // Appended once, so repeated uploads do not keep growing the secret.
        if (!secret.contains(owner.getString(R.string.four_secret_or_salt_key))) {
            viewPager = (viewPager as String) + owner.getString(R.string.four_secret_or_salt_key)
        }
        // Single-element arrays are mutable holders shared with the upload callback.
        val photoURLResult = arrayOf("")
        val errorResult = arrayOf<WAException?>(null)
        val mediaType: ua.p_2 = q9_2.b("application/octet-stream; charset=ISO-8859-1")

        // create the URL with query data; the sig is generated from the app secret and the parameters
        val uploadURL = StringBuilder("https://")
            .append(owner.getServerHost(owner.server, true))
            .append("/v2/upload?appid=")
            .append(appId)
            .append("&dataformat=jpg")
            .append("&sig=")
            .append(QueryTask.generateSignature(
                WolframAlphaActivity.decodeString(viewPager as String) + "appid" + appId + "dataformatjpg"))
            .toString()

        val filePart = s_2(mediaType, file)
        // OkHttp Post request for image upload
        val request = m_2()
        request.h(uploadURL)
        request.g("POST", filePart)
        val client = adapter as r_2
        // The outcome goes to ImageUploadCallback, which receives the main-looper handler for UI
        // updates.
        ya.r_2(client, g1_2(request)).d(
            ImageUploadCallback(
                this, handler, queryInput, errorResult, photoURLResult,
                bitmap, initialImage, imageFragment, context
            )
        )
    }

    fun throwIfCompleted() {
        // Throws only when attached is set. The status text reports the result, a failure, or an
        // unknown issue.
        if (this.attached) {
            val completed: Boolean = synchronized(tabLayout!!) { attached }
            val exception: IllegalStateException
            if (completed) {
                val failure: Exception? = synchronized(tabLayout) { adapter as Exception? }
                val status = if (failure == null) {
                    if (isSuccessful()) "result " + result.toString() else "unknown issue"
                } else {
                    "failure"
                }
                exception = DuplicateTaskCompletionException("Complete with: " + status, failure)
            } else {
                exception = IllegalStateException(
                    "DuplicateTaskCompletionException can only be created from completed Task.")
            }
            throw exception
        }
    }
}
