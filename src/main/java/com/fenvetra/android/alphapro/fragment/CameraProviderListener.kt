package com.fenvetra.android.alphapro.fragment

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.common.util.concurrent.ListenableFuture

/**
 * The camera-provider path of CameraChildFragment.startCamera (kind 1): once the provider is there,
 * the preview and image capture are bound to the fragment's view lifecycle on the back camera.
 */
class CameraProviderListener(
    val future: ListenableFuture<ProcessCameraProvider>,
    val kind: Int,
    val fragment: CameraChildFragment
) : Runnable {
    override fun run() {
        val provider = future.get()
        fragment.cameraProvider = provider
        val preview = Preview.Builder().build()
        fragment.binding?.let { preview.surfaceProvider = it.previewView.surfaceProvider }
        val imageCapture = ImageCapture.Builder().build()
        fragment.imageCapture = imageCapture
        provider.unbindAll()
        provider.bindToLifecycle(fragment.viewLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
    }
}
