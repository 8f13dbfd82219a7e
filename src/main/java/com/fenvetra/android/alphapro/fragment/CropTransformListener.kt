package com.fenvetra.android.alphapro.fragment

import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView

/**
 * Listens to the photo input's crop image view (kind 0). Once the image is laid out, the detected
 * regions are shown over it when the fragment chose them automatically; a failed load shows the
 * error dialog.
 */
class CropTransformListener(val kind: Int) : TransformImageView.TransformImageListener {
    lateinit var fragment: MathPhotoInputChildFragment
    var autoDetect = false
    var showDefaultHint = false
    lateinit var cropView: UCropView

    override fun onLoadComplete() {
        if (autoDetect) {
            cropView.post(ViewRunnable(fragment, 0, cropView))
        }
    }

    override fun onLoadFailure(e: Exception) {
        fragment.showErrorDialog(e)
    }

    override fun onRotate(currentAngle: Float) {
    }

    override fun onScale(currentScale: Float) {
    }
}
