/*
 * Sizes a WebView and its container from a height reported as JSON, so the panel takes at most
 * half the preview view's height. The height is scaled by screen density and compared with the
 * room left after the panel's other views, padding and margins, which selects one of three
 * layouts. The chosen flag and overflow reach the scroll listener through Ref holders.
 */
package com.fenvetra.android.alphapro.fragment

import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvetra.android.alphapro.databinding.FragMathSelectedImagePreviewBinding
import com.fenvetra.android.alphapro.view.ProgressButtonWithDots
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class WebViewHeightCallback(
    val webView: WebView,
    val layoutViews: FragMathSelectedImagePreviewBinding
) : ValueCallback<String> {
    override fun onReceiveValue(result: String?) {
        // A null result parses as an empty object and gives a height of 0; text that is not a JSON
        // object makes the constructor throw JSONException.
        val data = org.json.JSONObject(result ?: "{}")
        val scale = data.optDouble("height", 0.0).toFloat()
        data.optDouble("width", 0.0)
        // Example: a height of 100 at density 2.75 gives h = 275 pixels.
        val h = (scale * webView.resources.displayMetrics.density).toInt()

        val container = layoutViews.e as ConstraintLayout
        val previewView = layoutViews.d as ConstraintLayout
        val targetTop = (previewView.height * 0.5f).toInt()
        val vertPadding = container.paddingTop + container.paddingBottom
        val labelH = LayoutWebViewClient.getOuterHeight(layoutViews.i as AppCompatTextView)
        val captionH = LayoutWebViewClient.getOuterHeight(layoutViews.k as AppCompatTextView)
        val inputH = LayoutWebViewClient.getOuterHeight(layoutViews.j as AppCompatEditText)
        val buttonH = LayoutWebViewClient.getOuterHeight(layoutViews.f as ProgressButtonWithDots)
        val marginParams = webView.layoutParams as? ViewGroup.MarginLayoutParams
        val margin = if (marginParams != null) marginParams.topMargin + marginParams.bottomMargin else 0
        val otherContentH = labelH + captionH + inputH + buttonH
        // Example: a preview height of 1200 gives targetTop 600; with padding 40, other views 300
        // and margins 20, 240 pixels are left for the WebView.
        val availableWebH = targetTop - margin - vertPadding - otherContentH

        val noScrollEvenCollapsed = availableWebH <= 0
        var newWebH: Int
        var newContainerH: Int

        val disableInnerScroll = Ref.BooleanRef()
        val scrolledYEps = Ref.IntRef()
        val touchSlop = ViewConfiguration.get(webView.context).scaledTouchSlop
        if (noScrollEvenCollapsed) {
            // Even with no room left, the WebView gets what the other views leave, not counting
            // its margins, and never less than 0.
            newWebH = maxOf(0, targetTop - otherContentH - vertPadding)
            newContainerH = targetTop
            webView.setOnTouchListener(null)
        } else if (h <= availableWebH) {
            disableInnerScroll.element = true
            newWebH = h
            newContainerH = ViewGroup.LayoutParams.WRAP_CONTENT

            webView.isVerticalScrollBarEnabled = false
            webView.overScrollMode = View.OVER_SCROLL_NEVER

            val lastDownXf = Ref.FloatRef()
            val lastDownYf = Ref.FloatRef()
            webView.setOnTouchListener(ScrollGestureListener(
                startX = lastDownXf,
                startY = lastDownYf,
                touchSlop = touchSlop
            ))
        } else {
            // The content is too tall: the WebView is capped at the room left, and the overflow
            // (275 - 240 = 35 in the example) goes to the scroll listener.
            newWebH = availableWebH
            newContainerH = targetTop
            webView.setOnTouchListener(null)
            scrolledYEps.element = (h - availableWebH).coerceAtLeast(0)
        }

        val webLP = webView.layoutParams
        // Layout params are reassigned only on a change, while the requestLayout below runs every
        // time.
        if (webLP.height != newWebH) {
            webLP.height = newWebH
            webView.layoutParams = webLP
        }
        val contLP = container.layoutParams
        if (contLP.height != newContainerH) {
            contLP.height = newContainerH
            container.layoutParams = contLP
        }
        container.requestLayout()
        (layoutViews.h as View).visibility = if (disableInnerScroll.element) View.GONE else View.VISIBLE
        // The listener reads the overflow and the flag; they stay 0 and false unless a case above
        // set them.
        webView.setOnScrollChangeListener(ScrollVisibilityListener(
            contentHeight = scrolledYEps,
            viewHolder = layoutViews,
            hideSuppressed = disableInnerScroll
        ))
    }
}
