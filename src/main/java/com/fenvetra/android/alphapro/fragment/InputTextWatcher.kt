/*
 * Re-checks the hosting fragment's input on every text edit. On the delete-account screen, view Z
 * is enabled only while the typed text exactly equals the stored full user email. On any other
 * screen, it calls the sign-in fragment's validateInput. The before and after callbacks do
 * nothing.
 */
package com.fenvetra.android.alphapro.fragment

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatTextView
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment

// mFragId selects the hosting fragment: 0 delete account, otherwise the sign-in form
class InputTextWatcher(
    val mFragRef: WolframBaseFragment,
    val mFragId: Int
) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (mFragId) {
            0 -> {
                // The cast must match mFragId, or it throws ClassCastException; any id other than
                // 0 likewise needs a ProSignInFragment.
                val fragment = mFragRef as DeleteWolframAccountFragment
                val binding = fragment.binding
                (binding!!.Z as AppCompatTextView).setEnabled(
                    s.toString() == fragment.application.getCompleteProData().proAccountUserDetails.fullUserEmail
                )
            }
            else -> (mFragRef as ProSignInFragment).validateInput()
        }
    }

    override fun afterTextChanged(s: Editable) {}
}
