/*
 * Keeps every navigation inside the WebView for MathSelectedImagePreviewFragment and, after each
 * page load, posts a ViewRunnable onto the binding's root so it runs after the current layout
 * pass. The companion helper reports a view's height including its vertical margins.
 */
package com.fenvetra.android.alphapro.fragment

import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout

class LayoutWebViewClient(val containerFrag: MathSelectedImagePreviewFragment) :
    WebViewClient() {

    override fun onPageFinished(
        view: WebView?,
        url: String?,
    ) {
        super.onPageFinished(view, url)
        // Nothing is posted when the WebView or the fragment's binding is null.
        if (view != null) {
            val binding = containerFrag.binding
            if (binding != null) {
                (binding.e as ConstraintLayout).post(
                    ViewRunnable(
                        view,
                        5,
                        binding
                    )
                )
            }
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        // Returning false lets the WebView load the URL itself instead of handing it to another
        // app.
        return false
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        url: String,
    ): Boolean {
        // Same rule for the older String-based overload.
        return false
    }

    companion object {
        /**
         * Uses height once laid out (> 0) and falls back to measuredHeight. Example: height 0,
         * measured 120, margins 8 and 8 give 136.
         */
        @JvmStatic
        fun getOuterHeight(bindingView: View?): Int {
            // Save the stored top and bottom margins
            var storedTopBottomMargins = 0

            // If the view is not null it might have margins
            if (bindingView != null) {
                // If we have margins
                val bindingViewParams = bindingView.layoutParams
                // Margins are counted only when the layout params carry them.
                if (bindingViewParams is ViewGroup.MarginLayoutParams) {
                    // Add the top and bottom margins to the height
                    storedTopBottomMargins =
                        bindingViewParams.topMargin + bindingViewParams.bottomMargin
                }

                // Return the outer height
                return (bindingView.height
                    .takeIf { it > 0 }
                    ?:bindingView.measuredHeight) + storedTopBottomMargins
            }

            // A null view counts as zero height.
            return 0
        }
    }
}
