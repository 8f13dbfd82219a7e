package com.fenvetra.android.alphapro.fragment

import android.view.View

import f2.v1_2

/** Sets a view's bottom padding to the bottom window inset plus [extraPadding]. */
class InsetsPaddingListener(val extraPadding: Int, val mode: Int) : f2.o_2 {
    /**
     * Both modes apply the same padding. The insets are returned unconsumed, so child views still
     * receive them.
     */
    override fun o(v: View, insets: v1_2): v1_2 {
        when (mode) {
            0 -> {
                // 519: inset type mask
                val systemInsets = insets.a.f(519)
                // Bottom padding is replaced, not added to, so repeated dispatches do not pile up.
                // For example, inset 48 plus extra 16 gives 64 each time.
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, systemInsets.d + extraPadding)
                return insets
            }
            else -> {
                val systemInsets = insets.a.f(519)
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, systemInsets.d + extraPadding)
                return insets
            }
        }
    }
}
