package com.fenvetra.android.alphapro.fragment

import android.view.View
import com.fenvetra.android.alphapro.R
import f2.o_2
import f2.v1_2
import i7.f_2
import i7.i_2

class MathPhotoInputParentCallbacks(val parentFragment: MathPhotoInputParentFragment) : i_2, o_2 {
    override fun a(option: f_2, position: Int) {
        var titleStringId = 0
        when (position) {
            // Only positions 0 and 1 get a title. Any other position passes id 0.
            0 -> titleStringId = R.string.choose_uppercase
            1 -> titleStringId = R.string.circle_input_uppercase
        }
        option.a(parentFragment.app.getLocalizedString(parentFragment.activity, titleStringId))
    }

    // Records whether the insets of type mask 16 reach into the left or right edge
    override fun o(v: View, insets: v1_2): v1_2 {
        val sideInsets = insets.a.f(16)
        // True when either side component is positive. It is overwritten on every dispatch, and
        // the insets are returned unchanged.
        parentFragment.hasSideGestureInsets = sideInsets.a > 0 || sideInsets.c > 0
        return insets
    }
}
