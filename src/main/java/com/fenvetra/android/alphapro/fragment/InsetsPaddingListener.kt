package com.fenvetra.android.alphapro.fragment

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/** Sets a view's bottom padding to the bottom window inset plus [extraPadding]. */
class InsetsPaddingListener(val extraPadding: Int, val mode: Int) : OnApplyWindowInsetsListener {
    /**
     * Both modes apply the same padding. The insets are returned unconsumed, so child views still
     * receive them.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (mode) {
            0 -> {
                // 519: the system bars (status, navigation and caption bars)
                val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Bottom padding is replaced, not added to, so repeated dispatches do not pile up.
                // For example, inset 48 plus extra 16 gives 64 each time.
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, systemInsets.bottom + extraPadding)
                return insets
            }
            else -> {
                val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, systemInsets.bottom + extraPadding)
                return insets
            }
        }
    }
}
