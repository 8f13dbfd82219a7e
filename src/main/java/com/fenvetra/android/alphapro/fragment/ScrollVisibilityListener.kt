/*
 * Shows or hides binding view h on each scroll. It hides the view near the bottom of the content
 * or while the shared suppress flag is set.
 */
package com.fenvetra.android.alphapro.fragment

import android.view.View
import com.fenvetra.android.alphapro.databinding.FragMathSelectedImagePreviewBinding
import kotlin.jvm.internal.Ref

class ScrollVisibilityListener(
    val contentHeight: Ref.IntRef,
    val viewHolder: FragMathSelectedImagePreviewBinding,
    val hideSuppressed: Ref.BooleanRef
) : View.OnScrollChangeListener {
    override fun onScrollChange(view: View, x: Int, y: Int, oldX: Int, oldY: Int) {
        // Both refs are read on every event, so changes made elsewhere apply on the next scroll.
        // With contentHeight 500, any y of 496 or more counts as near the bottom.
        val nearBottom = y >= contentHeight.element - 4
        val hideButtons = hideSuppressed.element || nearBottom
        val visibility = if (hideButtons) View.GONE else View.VISIBLE
        (viewHolder.h as View).visibility = visibility
    }
}
