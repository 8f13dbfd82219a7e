/*
 * Fetches a raw example-category response on an IO-dispatched coroutine that the constructor
 * starts, then gives the result and the category back to the fragment on the main dispatcher.
 * Creating the object is the only trigger, and no handle to the coroutine is kept.
 */
package com.fenvetra.android.alphalibrary.coroutines

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FetchExamplesCoroutine(
    fragment: ExamplesListFragment,
    examplesCategory: String,
    examplesCategoryUrl: String,
    issueCommunicatingWithWolframAlphaServerLocalizedString: String
) {
    init {
        // The network fetch runs on Dispatchers.IO.
        CoroutineScope(Dispatchers.IO).launch {
            val app = WolframAlphaBaseApplication.sharedInstance
            // fetchRaw gets these two flags by position: the URL is marked as not a query URL, and
            // the response is marked as including a list.
            val responseIncludesList = true
            val isQueryUrl = false
            val contentOrException = app.getNetworkManager().fetchRaw(
                examplesCategoryUrl,
                issueCommunicatingWithWolframAlphaServerLocalizedString,
                isQueryUrl,
                responseIncludesList
            )
            // Only the fragment callback is switched to Dispatchers.Main.
            withContext(Dispatchers.Main) {
                // The category string given to the constructor comes back unchanged next to
                // whatever fetchRaw returned.
                fragment.onSubCategoryFetched(contentOrException, examplesCategory)
            }
        }
    }
}
