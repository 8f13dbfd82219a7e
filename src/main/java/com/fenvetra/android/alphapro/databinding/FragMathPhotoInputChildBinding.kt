/*
 * Holds the views of the photo input layout, and inflate fills them from that layout. The
 * constructor takes views that already exist, and inflate finds each one by its id in the newly
 * inflated root.
 */
package com.fenvetra.android.alphapro.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.view.ProgressButtonWithDots
import com.yalantis.ucrop.view.UCropView

/** The views of frag_math_photo_input_child. */
class FragMathPhotoInputChildBinding(
    val root: ConstraintLayout,
    val fragMathPhotoInputChildUcropView: UCropView,
    val fragMathPhotoInputChildUseButton: ProgressButtonWithDots,
    val fragmentMathPhotoInputChooseChildBottomOverlayParent: ConstraintLayout,
    val fragmentMathPhotoInputChooseChildBottomOverlayTextView: TextView,
    val fragmentMathPhotoInputChooseChildBottomOverlayIconView: ImageView
) {
    companion object {
        /**
         * Lets Java callers write FragMathPhotoInputChildBinding.inflate(...) without going
         * through Companion.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragMathPhotoInputChildBinding {
            // The cast requires the inflated view to be a ConstraintLayout; any other view throws
            // ClassCastException here.
            val root = inflater.inflate(R.layout.frag_math_photo_input_child, parent, attachToParent) as ConstraintLayout
            // The arguments follow the constructor's order. A missing id makes findViewById return
            // null, and the non-null parameters then fail at once with a null-check exception.
            return FragMathPhotoInputChildBinding(
                root,
                root.findViewById(R.id.frag_math_photo_input_child_ucrop_view),
                root.findViewById(R.id.frag_math_photo_input_child_use_button),
                root.findViewById(R.id.fragment_math_photo_input_choose_child_bottom_overlay_parent),
                root.findViewById(R.id.fragment_math_photo_input_choose_child_bottom_overlay_text_view),
                root.findViewById(R.id.fragment_math_photo_input_choose_child_bottom_overlay_icon_view)
            )
        }
    }
}
