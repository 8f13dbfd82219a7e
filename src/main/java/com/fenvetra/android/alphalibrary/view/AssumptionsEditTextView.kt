/*
 * Makes an edit text the input field for an assumptions fragment that uses an in-app keyboard
 * panel instead of the system keyboard. Assigning assumptionsFragment turns off the soft keyboard
 * on focus and sends key events to the fragment. A touch release or cancel shows the fragment's
 * keyboard panel and points it at this field. On tablets the back key goes to the same helper, and
 * the system keyboard is hidden. assumptionsFragment must be set before any touch or tablet
 * back-key event, because both handlers dereference it with !!.
 */
package com.fenvetra.android.alphalibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragment
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment as KeyboardLayoutHelper
import androidx.appcompat.widget.AppCompatEditText as BaseEditText

class AssumptionsEditTextView(context: Context, attrs: AttributeSet?) : BaseEditText(context, attrs, 0) {

    val app = WolframAlphaBaseApplication.sharedInstance

    var assumptionsFragment: AssumptionsFragment? = null
        set(value) {
            field = value
            showSoftInputOnFocus = false
            setOnKeyListener(field)
        }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && app.isTablet()) {
            return KeyboardLayoutHelper.hideKeyboard(
                    assumptionsFragment!!.mAssumptionsFragmentContentView,
                    this,
                    assumptionsFragment!!.mWolframAlphaActivity)
        }

        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP ||
                event.action == MotionEvent.ACTION_CANCEL) {
            assumptionsFragment!!.keyboardPairView =
                    KeyboardLayoutHelper.showKeyboard(
                            assumptionsFragment!!.mAssumptionsFragmentContentView,
                            assumptionsFragment!!.keyboardPairView,
                            this,
                            assumptionsFragment!!.mWolframAlphaActivity
                    )
            assumptionsFragment!!.keyboardPairView?.setTargetEditText(this)
        }

        super.onTouchEvent(event)

        if (app.isTablet()) {
            WolframAlphaBaseApplication.hideKeyboard(assumptionsFragment!!.requireActivity(), this)

            return true
        }

        // Both paths return true, so every touch event counts as consumed by this view.
        return true
    }

}
