/*
 * Restores the dialog root's top padding according to whether the soft keyboard is visible. With
 * no keyboard, the padding becomes the distance the clear icon has risen from its recorded screen
 * top, and a scroll is posted; with the keyboard shown, the padding is set to zero.
 */
package com.fenvetra.android.alphapro.fragment

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.internal.mlkit_vision_common.O3_2

internal class ClearIconPaddingAction(private val fragment: MathPreviewDialogFragment,
                                      private val clearIconTopWRTScreenBeforeKeyboardIsShown: Int) : () -> Unit {
    private val clearIconPaddingTop
        get() = 0
    @Override
    override fun invoke()
    {
        // A fragment with no activity counts as having no keyboard, so the padding branch runs.
        val isUsingIme = if(fragment.activity != null)
        {
            val decorView = fragment.requireActivity().window.decorView
            // Missing root insets also count as no keyboard.
            val isKeyboardPresent = ViewCompat.getRootWindowInsets(decorView)?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
            isKeyboardPresent
        }
        else
        {
            false
        }

        if(!isUsingIme)
        {
            // top of the clear icon's bounds on screen
            val clearIconTop = O3_2.a(fragment.mFragMathPreviewDialogParentBinding!!.clearIconLayout.clearIcon).top
            val root = fragment.mFragMathPreviewDialogParentBinding!!.root
            // A recorded top of 400 and a current top of 250 give a padding of 150.
            val paddingTopBeforeChangingIt = clearIconTopWRTScreenBeforeKeyboardIsShown - clearIconTop
            root.setPadding(root.paddingLeft, paddingTopBeforeChangingIt, root.paddingRight, root.paddingBottom)
            fragment.mScrollView.post(ScrollRunnable(fragment, 1))
        }
        else
        {
            val root = fragment.mFragMathPreviewDialogParentBinding!!.root
            root.setPadding(root.paddingLeft, clearIconPaddingTop, root.paddingRight, root.paddingBottom)
        }
    }
}
