package com.fenvetra.android.alphapro.fragment

import android.view.View
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText

/**
 * The views of frag_delete_wolfram_account: X the debug-only subscription note, Y the e-mail
 * field, Z the request button, a0 its progress bar, b0 the account text, c0 the products and
 * services link, d0 the confirmation with the e-mail, e0 the closing note.
 */
class DeleteWolframAccountBinding(
    val root: ScrollView,
    val X: View,
    val Y: TextInputEditText,
    val Z: AppCompatTextView,
    val a0: ProgressBar,
    val b0: AppCompatTextView,
    val c0: AppCompatTextView,
    val d0: AppCompatTextView,
    val e0: AppCompatTextView,
)
