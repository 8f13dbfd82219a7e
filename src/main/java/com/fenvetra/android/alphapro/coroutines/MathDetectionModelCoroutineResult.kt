package com.fenvetra.android.alphapro.coroutines

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvetra.android.alphalibrary.WolframAlphaApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.fragment.CameraParentFragment
import com.fenvetra.android.alphapro.fragment.MathPhotoInputParentFragment

fun showMathDetectionResult(callback: CoroutineListener, detections: Any, imageUri: Uri?, originalImageBitmap: Bitmap?) {
    // Throws ClassCastException unless the callback is a CameraParentFragment.
    val cameraParentFragment = callback as CameraParentFragment
    val wolframAlphaProApplication = cameraParentFragment.application
    cameraParentFragment.binding?.let {
        (it.description.rootLayout as ConstraintLayout).visibility = View.GONE
    }
    // With no bitmap, or when t() is false, the only effect is the hidden description layout.
    if ((originalImageBitmap != null) && (cameraParentFragment.t())) {
        (cameraParentFragment.T() as WolframAlphaProActivity).setTitle(
            wolframAlphaProApplication.getLocalizedString(cameraParentFragment.j(), R.string.math_photo_input))
        // Reused across detections, so later results overwrite the fields of the same instance.
        if (cameraParentFragment.mMathPhotoInputParentFragment == null) {
            cameraParentFragment.mMathPhotoInputParentFragment = MathPhotoInputParentFragment()
        }
        val mainMathPhotoInputParentFragment = cameraParentFragment.mMathPhotoInputParentFragment!!
        mainMathPhotoInputParentFragment.imageBitmap = originalImageBitmap
        mainMathPhotoInputParentFragment.imageUri = imageUri
        mainMathPhotoInputParentFragment.detections = detections
        val currentFragment = WolframAlphaApplication.getTopFragment(cameraParentFragment.n())
        // The fields were already updated above, so a MathPhotoInputParentFragment already on top
        // is not added a second time.
        if ((currentFragment == null) || (currentFragment !is MathPhotoInputParentFragment)) {
            WolframAlphaActivity.addFragment(cameraParentFragment.n(), mainMathPhotoInputParentFragment, "MathPhotoInputParentFragment")
        }
    }
}
