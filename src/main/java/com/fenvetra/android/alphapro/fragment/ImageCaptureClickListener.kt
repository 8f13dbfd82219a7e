/*
 * Handles clicks for three camera buttons of a CameraChildFragment, with the action chosen by
 * fragmentType. Type 0 opens the system photo picker limited to images, type 1 takes a picture,
 * and any other value toggles the flashlight or hides the button. The controller, executor,
 * callbacks and selected tab are read from the fragment at click time, so changes made after
 * construction take effect.
 */
package com.fenvetra.android.alphapro.fragment

import android.view.View
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import java.io.File
import java.util.Calendar

class ImageCaptureClickListener(val containerFrag: CameraChildFragment, val fragmentType: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (fragmentType) {
            0 -> {
                val launcher = containerFrag.cameraLauncher
                // ImageOnly limits the picker to still images; the result goes to whatever
                // callback cameraLauncher was registered with.
                val request = PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build()
                launcher.launch(request)
                return
            }
            1 -> {
                // With the camera controller the picture is written to a file and reported to
                // imageCaptureCallback; otherwise the imageCapture use case captures in memory and
                // reports to imageAnalysisCallback.
                if (containerFrag.useCameraController) {
                    val application = containerFrag.application
                    // Tab 0 gets its file from createImageFile(true); other tabs name it
                    // "ImageAnalysis-" plus the current Date's toString, inside imageDirectory.
                    val file =
                        if (containerFrag.selectedTabIndex == 0) application.createImageFile(true)
                        else File(application.imageDirectory, "ImageAnalysis-" + Calendar.getInstance().time)
                    val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
                    try {
                        // Nothing is taken while the camera executor has not been set yet
                        containerFrag.cameraExecutor?.let {
                            containerFrag.mCameraController.takePicture(
                                outputOptions,
                                it,
                                containerFrag.imageCaptureCallback
                            )
                        }
                    } catch (e: Exception) {
                        // Exceptions thrown synchronously by takePicture are wrapped as
                        // ERROR_UNKNOWN, with the message or else toString, so one callback
                        // handles both sync and async failures.
                        containerFrag.imageCaptureCallback.onError(
                            ImageCaptureException(ImageCapture.ERROR_UNKNOWN, e.message ?: e.toString(), e)
                        )
                    }
                } else {
                    containerFrag.cameraExecutor?.let {
                        // Nothing happens when either the executor or imageCapture is null; no
                        // file is written on this path.
                        containerFrag.imageCapture?.takePicture(
                            it,
                            containerFrag.imageAnalysisCallback
                        )
                    }
                }
                return
            }
            else -> {
                // The flashlight is toggled only when camera info is present and has a flash unit. In
                // every other case the button is hidden.
                val cameraController = if (containerFrag.isCameraControllerReady()) containerFrag.mCameraController else null
                if (cameraController != null) {
                    val cameraInfo = cameraController.cameraInfo
                    if (cameraInfo != null && cameraInfo.hasFlashUnit()) {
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
