package com.fenvetra.android.alphapro.databinding

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvetra.android.alphapro.view.ProgressButtonWithDots

/**
 * The views of frag_math_selected_image_preview, under the field letters its users read: a the
 * root, b the selected image, c its blurred background, d the root again, e the preview panel,
 * f the compute button, g the MathJax view, h its fade overlay, i the panel's label, j the query
 * field, k the query field's label.
 */
class FragMathSelectedImagePreviewBinding(
    @JvmField val a: ConstraintLayout,
    @JvmField val b: ImageView,
    @JvmField val c: ImageView,
    @JvmField val d: ConstraintLayout,
    @JvmField val e: ConstraintLayout,
    @JvmField val f: ProgressButtonWithDots,
    @JvmField val g: WebView,
    @JvmField val h: View,
    @JvmField val i: AppCompatTextView,
    @JvmField val j: AppCompatEditText,
    @JvmField val k: AppCompatTextView
)
