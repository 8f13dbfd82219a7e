package com.fenvetra.android.alphapro.fragment

import android.view.Menu
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment

/**
 * The Pro main query screen (tag "WolframAlphaProFragment").
 */
class ImageQueryFragment : WolframAlphaFragment() {
    /** True when the screen was opened from the navigation bar. */
    @JvmField
    var isNavDrawerSelection = false

    /** The query screen shows the activity's camera item (id 4). */
    fun prepareOptionsMenu(menu: Menu) {
        menu.findItem(4)?.isVisible = true
    }
}
