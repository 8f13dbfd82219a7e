package com.fenvetra.android.alphapro.fragment

import android.view.Menu
import android.view.View
import app.holders.PodEntry
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment

/**
 * The Pro main query screen (tag "WolframAlphaProFragment").
 */
class ImageQueryFragment : WolframAlphaFragment() {
    /** True when the screen was opened from the navigation bar. */
    @JvmField
    var isNavDrawerSelection = false

    /** A Pro pod-state button (its tag is the pod's entry) asks for that state of the pod. */
    fun onOptionClick(view: View) {
        submitPodQuery(view.tag as PodEntry, 0, null)
    }

    /** The query screen shows the activity's camera item (id 4). */
    fun prepareOptionsMenu(menu: Menu) {
        menu.findItem(4)?.isVisible = true
    }
}
