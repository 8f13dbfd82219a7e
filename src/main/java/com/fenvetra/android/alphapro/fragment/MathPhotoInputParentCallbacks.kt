/*
 * Serves the parent fragment as both the tab title source for a TabLayoutMediator and a
 * window-insets listener. It labels tabs from localized strings and writes a side-gesture flag
 * back into the parent.
 */
package com.fenvetra.android.alphapro.fragment

import android.view.View
import com.fenvetra.android.alphapro.R
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MathPhotoInputParentCallbacks(val parentFragment: MathPhotoInputParentFragment) : TabLayoutMediator.TabConfigurationStrategy, OnApplyWindowInsetsListener {
    override fun onConfigureTab(option: TabLayout.Tab, position: Int) {
        var titleStringId = 0
        when (position) {
            0 -> titleStringId = R.string.choose_uppercase
            1 -> titleStringId = R.string.circle_input_uppercase
        }
        // Only positions 0 and 1 get a title; any other position passes an id of 0 to
        // getLocalizedString.
        option.setText(parentFragment.app.getLocalizedString(parentFragment.activity, titleStringId))
    }

    // Records whether the system gesture insets reach into the left or right edge
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val sideInsets = insets.getInsets(WindowInsetsCompat.Type.systemGestures())
        parentFragment.hasSideGestureInsets = sideInsets.left > 0 || sideInsets.right > 0
        // The insets are returned as received, so this listener only reads them.
        return insets
    }
}
