/*
 * Fetches a URL's raw response on an IO coroutine that the constructor launches. If the first
 * fetch returns a WAException for an examples URL, it retries once with a rebuilt default-language
 * URL. The final result goes to the callback on the main dispatcher.
 */
package com.fenvetra.android.alphalibrary.coroutines

import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FetchUrlCoroutine(
    callBack: ResultCallback,
    url: String,
    issueCommunicatingWithWolframAlphaServerLocalizedString: String
) {

    init {
        CoroutineScope(Dispatchers.IO).launch {
            val app = WolframAlphaBaseApplication.sharedInstance

            val responseIncludesList = true
            val isQueryUrl = false
            var result = app.getNetworkManager().fetchRaw(
                url,
                issueCommunicatingWithWolframAlphaServerLocalizedString,
                isQueryUrl,
                responseIncludesList
            )
            // The retry happens only when all three hold: the fetch failed with a WAException, the
            // URL lacks the wolframalpha.com prefix, and it contains the examples API path.
            if (result is WAException &&
                !url.contains("https://www.wolframalpha.com/") &&
                url.contains("n/v1/api/examples/")) {
                // failed to find the Example with url specified, let's fallback and use the defaults
                val fragmentUrl = url.substring(url.lastIndexOf("/"))
                // For example, "…/n/v1/api/examples/fr/Math" gives fragmentUrl "/Math", because
                // the substring keeps the last slash. It is appended after getServerUrl(true) +
                // "n/v1/api/examples/en".
                val updatedUrl = "${app.getServerUrl(true)}n/v1/api/examples/en$fragmentUrl"
                // The retry result replaces the first one, so if it also fails, the callback
                // receives the second outcome.
                result = app.getNetworkManager().fetchRaw(
                    updatedUrl,
                    issueCommunicatingWithWolframAlphaServerLocalizedString,
                    isQueryUrl,
                    responseIncludesList
                )
            }

            withContext(Dispatchers.Main) {
                callBack.onResult(result)
            }
        }
    }
}
