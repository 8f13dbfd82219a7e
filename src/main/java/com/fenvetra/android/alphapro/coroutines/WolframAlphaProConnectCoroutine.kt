package com.fenvetra.android.alphapro.coroutines

import com.github.scribejava.core.model.Verb
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WolframAlphaProConnectCoroutine(
    callBack: CoroutineCallback, url: String,
    isFull: Boolean, isChina: Boolean, isCountry: Boolean,
    isAppId: Boolean, payloadString: String,
    httpVerb: Verb
) {
    init {
        // The request starts on Dispatchers.IO at construction. No Job is kept, so it cannot be
        // cancelled.
        CoroutineScope(Dispatchers.IO).launch {
            wolframAlphaProConnect(callBack, url, isFull, isChina, isCountry, isAppId, payloadString, httpVerb)
        }
    }

    /**
     * This function is used to asynchronously process the network operations
     * of connecting to the Wolfram|Alpha server.
     *
     * @param callBack                  The callback to contact once the operation has completed
     * @param wolframAlphaServerBaseUrl The server url to connect to
     * @param payloadString             The payload to send to the server
     * @param httpVerb                  The Http method to use
     */
    internal suspend fun wolframAlphaProConnect(
        callBack: CoroutineCallback, wolframAlphaServerBaseUrl: String,
        wolframAlphaApiKey: Boolean, wolframAlphaApiKeySecret: Boolean,
        sendEmailToWolframCloudSupportServer: Boolean, markAsyncSuccess: Boolean,
        payloadString: String, httpVerb: Verb
    ) {
        // onPreExecute always runs on the main thread before any network work.
        withContext(Dispatchers.Main) {
            callBack.onPreExecute()
        }

        var caughtExceptions: Any? = null
        var results: Any? = null
        try {
            val wolframNetworkApplication: WolframAlphaBaseApplication = WolframAlphaProApplication.instance
            // The boolean flags are forwarded to sendRequest in the same order they were received.
            val response = wolframNetworkApplication.getDataCache().getRequestExecutor().sendRequest(
                wolframAlphaServerBaseUrl, wolframAlphaApiKey,
                wolframAlphaApiKeySecret, sendEmailToWolframCloudSupportServer,
                markAsyncSuccess, payloadString, httpVerb)
            // The callbacks read the reply's text from here.
            wolframNetworkApplication.lastVersionName = response.body
            results = response
        } catch (exception: Exception) {
            caughtExceptions = WAException(exception)
        }

        // Dispatch the completed result back on the
        // main thread so it can be operated upon
        withContext(Dispatchers.Main) {
            // onResult gets either the response or a WAException. It gets null only if execute
            // itself returned null.
            if (results != null) {
                callBack.onResult(results)
            } else {
                callBack.onResult(caughtExceptions)
            }
        }
    }
}
