package com.fenvetra.android.alphapro.fragment

import app.camera.d0_2
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.s0_2
import com.google.android.gms.internal.mlkit_vision_common.p6_2
import com.fenvetra.alpha.impl.WAQueryImpl
import f2.w1_2
import f2.x1_2
import f2.z1_2

/**
 * Receives fragment results for ImageQueryFragment. fragmentType 0 handles a picked camera image;
 * any other value handles the return from the image preview.
 */
class MathFragmentResultListener(
    val containerFrag: ImageQueryFragment,
    val fragmentType: Int,
) : s0_2 {

    override fun e(
        bundle: Bundle,
        requestKey: String,
    ) {
        when (fragmentType) {
            0 -> {
                // This key must match the one used by the fragment that sets the result.
                val bundledUri =
                    bundle.getParcelable<Uri>("Camera Child MathOCR Fragment Image URI")
                // Without a URI nothing happens. The input is cleared before the image is loaded.
                if (bundledUri != null) {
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
                val viewWrapped = d0_2(mainView)

                // Pick the insets controller implementation for the running API level
                val windowInsetsController: p6_2 =
                    if (Build.VERSION.SDK_INT >= 35) {
                        z1_2(window, viewWrapped)
                    } else if (Build.VERSION.SDK_INT >= 30) {
                        x1_2(window, viewWrapped)
                    } else {
                        w1_2(window, viewWrapped)
                    }
                windowInsetsController.d(1)
                windowInsetsController.e(2)

                // Restores the action bar, toolbar, menu and pro status that the preview replaced.
                val parentActivity = containerFrag.proActivity
                parentActivity.restoreActionBar()
                parentActivity.restoreToolbarState()
                parentActivity.onProStatusChanged()
                containerFrag.proActivity.enableMenuOpen()

                val currentQuery = bundle.getString("MathSelectedImagePreviewFragment Query Input String")
                // The query runs only when the result carries a string and containerFrag.j() is
                // non-null.
                if (currentQuery != null && containerFrag.j() != null) {
                    containerFrag.app.shareUri = null
                    containerFrag.queryInput.clearCompletions()
                    containerFrag.setInputText(currentQuery)
                    val engine = containerFrag.alphaApplication.wolframAlphaEngine
                    val newQuery = WAQueryImpl(engine, false)
                    newQuery.F(currentQuery)
                    newQuery.M(true)
                    // The new query becomes the application's current query before it is executed.
                    containerFrag.alphaApplication.wolframCurrentQuery = newQuery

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
