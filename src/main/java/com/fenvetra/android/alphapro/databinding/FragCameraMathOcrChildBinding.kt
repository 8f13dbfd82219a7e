package com.fenvetra.android.alphapro.databinding

import android.widget.ImageView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of frag_camera_math_ocr_child. */
class FragCameraMathOcrChildBinding(
    val root: ConstraintLayout,
    val previewView: PreviewView,
    val imageCaptureButton: ImageView,
    val showFlashlightButton: ImageView,
    val showPhotoPickerButton: ImageView
)
