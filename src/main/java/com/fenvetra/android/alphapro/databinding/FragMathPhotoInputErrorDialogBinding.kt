package com.fenvetra.android.alphapro.databinding

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of frag_math_photo_input_error_dialog. */
class FragMathPhotoInputErrorDialogBinding(
    val root: ConstraintLayout,
    val buttonBottom: AppCompatTextView,
    val buttonTop: AppCompatTextView,
    val icon: ImageView,
    val text1: AppCompatTextView,
    val text2: AppCompatTextView
)
