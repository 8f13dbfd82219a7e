package com.fenvetra.android.alphapro.fragment

import android.view.View
import androidx.camera.core.impl.d_2
import c.i_2
import compat.c_2
import java.io.File
import java.util.Calendar
import app.camera2.v_2

/**
 * One listener for three controls. fragmentType 0 opens the media picker, 1 takes a picture, and
 * any other value toggles the flashlight.
 */
class ImageCaptureClickListener(val containerFrag: CameraChildFragment, val fragmentType: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (fragmentType) {
            0 -> {
                val launcher = containerFrag.mediaPickerLauncher
                val request = i_2()
                request.a = c_2.a
                launcher.a(request)
                return
            }
            1 -> {
                // With the camera controller the picture is written to a file. Otherwise it is
                // delivered to imageCapturedCallback.
                if (containerFrag.useCameraController) {
                    val application = containerFrag.application
                    // In capture mode 0 the application creates the file. Other modes use
                    // "ImageAnalysis-" plus the Date's toString text, which contains spaces and
                    // colons.
                    val file =
                        if (containerFrag.getCaptureMode() == 0) application.createImageFile(true)
                        else File(application.imageDirectory, "ImageAnalysis-" + Calendar.getInstance().time)
                    val outputOptions = v_2(file)
                    try {
                        // Nothing is taken while the camera executor has not been set yet
                        containerFrag.cameraController?.n(
                            outputOptions,
                            containerFrag.mCameraExecutor,
                            containerFrag.imageSavedCallback
                        )
                    } catch (e: Exception) {
                    }
                } else {
                    // Nothing is captured when imageCapture is null.
                    containerFrag.imageCapture?.J(
                        containerFrag.mCameraExecutor,
                        containerFrag.imageCapturedCallback
                    )
                }
                return
            }
            else -> {
                // The flashlight is toggled only when camera info is present and b.l() is true. In
                // every other case the button is hidden.
                val cameraController = containerFrag.cameraController
                if (cameraController != null) {
                    val cameraInfo = cameraController.g()
                    if (cameraInfo != null && (cameraInfo as d_2).b.l()) {
                        containerFrag.toggleFlashlight()
                        return
                    }
                }
                v.visibility = View.GONE
                return
            }
        }
    }
}
