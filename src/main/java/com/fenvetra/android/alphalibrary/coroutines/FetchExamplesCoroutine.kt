package com.fenvetra.android.alphalibrary.coroutines

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fetch starts as soon as the object is constructed.
 */
class FetchExamplesCoroutine(
    fragment: ExamplesListFragment,
    examplesCategory: String?,
    examplesCategoryUrl: String,
    issueCommunicatingWithWolframAlphaServerLocalizedString: String?
) {
    init {
        // The network fetch runs on sa.c_2.Y.
        CoroutineScope(sa.c_2.Y).launch {
            val app = WolframAlphaBaseApplication.sharedInstance
            val responseIncludesList = true
            val isQueryUrl = false
            val contentOrException = app.networkManager.fetchContent(
                examplesCategoryUrl,
                issueCommunicatingWithWolframAlphaServerLocalizedString,
                isQueryUrl,
                responseIncludesList
            )
            // Only the fragment callback is switched to qa.k_2.a.
            withContext(qa.k_2.a) {
                fragment.onSubCategoryFetched(contentOrException, examplesCategory)
            }
        }
    }
}
