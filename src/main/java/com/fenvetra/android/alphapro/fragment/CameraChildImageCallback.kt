package com.fenvetra.android.alphapro.fragment

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import kotlin.jvm.internal.Ref

/**
 * Hands a taken picture to the camera fragment on the main thread: the saved file's Uri, or (on
 * the camera-provider path) the image as a bitmap.
 */
class CameraChildImageCallback(val fragment: CameraChildFragment) : ImageCapture.OnImageCapturedCallback(),
    ImageCapture.OnImageSavedCallback {

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        Handler(Looper.getMainLooper()).post(ViewRunnable(fragment, 3, outputFileResults))
    }

    override fun onCaptureSuccess(image: ImageProxy) {
        val bitmap = Ref.ObjectRef<Bitmap>()
        bitmap.element = image.toBitmap()
        image.close()
        Handler(Looper.getMainLooper()).post(ViewRunnable(fragment, 2, bitmap))
    }

    override fun onCaptureStarted() {
    }

    override fun onCaptureProcessProgressed(progress: Int) {
    }

    override fun onPostviewBitmapAvailable(bitmap: Bitmap) {
    }

    override fun onError(exception: ImageCaptureException) {
        Log.e("Wolfram|Alpha", "Image capture failed: " + exception.message)
    }
}
