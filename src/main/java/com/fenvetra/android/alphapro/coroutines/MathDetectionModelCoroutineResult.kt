/*
 * Finishes a math-detection run on the camera screen by hiding its analyzing overlay and, when a
 * bitmap exists and the fragment is added, setting the title and pushing a
 * MathPhotoInputParentFragment loaded with the bitmap, URI and detections.
 */
package com.fenvetra.android.alphapro.coroutines

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.fragment.CameraParentFragment
import com.fenvetra.android.alphapro.fragment.MathPhotoInputParentFragment

fun showMathDetectionResult(callback: CoroutineListener, detections: Any, imageUri: Uri?, originalImageBitmap: Bitmap?) {
    // The cast throws ClassCastException if the listener is any other CoroutineListener.
    val cameraParentFragment = callback as CameraParentFragment
    val wolframAlphaProApplication = cameraParentFragment.application
    cameraParentFragment.binding?.let {
        it.analyzingOverlay.visibility = View.GONE
    }
    // With no bitmap, or when the fragment is not added, the only effect is the hidden description layout.
    if ((originalImageBitmap != null) && (cameraParentFragment.isAdded)) {
        (cameraParentFragment.requireActivity() as WolframAlphaProActivity).setTitle(
            wolframAlphaProApplication.getLocalizedString(cameraParentFragment.activity, R.string.math_photo_input))
        // The result fragment is created once and then reused, so each later detection overwrites
        // the fields on the same instance.
        if (cameraParentFragment.resultFragment == null) {
            cameraParentFragment.resultFragment = MathPhotoInputParentFragment()
        }
        val mainMathPhotoInputParentFragment = cameraParentFragment.resultFragment!!
        mainMathPhotoInputParentFragment.imageBitmap = originalImageBitmap
        mainMathPhotoInputParentFragment.imageUri = imageUri
        mainMathPhotoInputParentFragment.detections = detections
        val currentFragment = WolframAlphaBaseApplication.getTopFragment(cameraParentFragment.parentFragmentManager)
        // Adding is skipped when a MathPhotoInputParentFragment is already on top, which avoids
        // stacking a duplicate; its fields were still updated above.
        if ((currentFragment == null) || (currentFragment !is MathPhotoInputParentFragment)) {
            WolframAlphaActivity.addFragment(cameraParentFragment.parentFragmentManager, mainMathPhotoInputParentFragment, "MathPhotoInputParentFragment")
        }
    }
}
