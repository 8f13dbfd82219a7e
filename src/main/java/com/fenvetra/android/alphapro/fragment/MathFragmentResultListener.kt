/*
 * Receives fragment results for an ImageQueryFragment, and fragmentType picks the handling. Type 0
 * takes an image URI from the camera child, clears the query input and loads the image into the
 * math editor. Any other type restores the system bars, action bar, toolbar and menu. It then runs
 * the query string returned by the image preview through the application's engine. The request key
 * is ignored, so each request key needs its own instance with the matching type.
 */
package com.fenvetra.android.alphapro.fragment

import android.net.Uri
import android.os.Bundle
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentResultListener
import com.fenvetra.alpha.impl.WAQueryImpl

class MathFragmentResultListener(
    val containerFrag: ImageQueryFragment,
    val fragmentType: Int,
) : FragmentResultListener {

    override fun onFragmentResult(
        requestKey: String,
        bundle: Bundle,
    ) {
        when (fragmentType) {
            0 -> {
                // The bundle key must match the sender's exactly; a missing key or null Uri leaves
                // everything unchanged.
                val bundledUri =
                    bundle.getParcelable<Uri>("Camera Child MathOCR Fragment Image URI")
                if (bundledUri != null) {
                    // Cleared before loading so earlier text is not left beside the new image.
                    containerFrag.queryInput.setText("")
                    containerFrag.loadImageMatheditor(
                        bundledUri,
                        false,
                        null,
                    )
                }

                return
            }
            else -> {
                val window = containerFrag.requireActivity().window
                val mainView = window.decorView

                // The system bars come back, shown by a swipe from now on
                val windowInsetsController = WindowInsetsControllerCompat(window, mainView)
                windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
                windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

                // The bars and menus are restored even when the result carries no query string.
                val parentActivity = containerFrag.proActivity
                parentActivity.restoreActionBar()
                parentActivity.restoreToolbar()
                parentActivity.onProStatusChanged()
                containerFrag.proActivity.enableMenuOpen()

                val currentQuery = bundle.getString("MathSelectedImagePreviewFragment Query Input String")
                // The query runs only when the result carries a string and the activity is
                // non-null.
                if (currentQuery != null && containerFrag.activity != null) {
                    // The shared URI is cleared before a new query replaces the current one.
                    containerFrag.application.shareUri = null
                    containerFrag.queryInput.dismissDropDown()
                    containerFrag.setQueryText(currentQuery)
                    val engine = containerFrag.application.engine
                    val newQuery = WAQueryImpl(engine, false)
                    newQuery.F(currentQuery)
                    newQuery.M(true)
                    // The query is registered as the application's current query before
                    // executeQuery runs it.
                    containerFrag.application.setCurrentQuery(newQuery)

                    containerFrag.executeQuery(
                        newQuery,
                        null,
                        false,
                        false,
                        false,
                        null,
                    )
                }
                return
            }
        }
    }
}
