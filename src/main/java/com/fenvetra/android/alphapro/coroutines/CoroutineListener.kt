package com.fenvetra.android.alphapro.coroutines

import android.graphics.Bitmap
import android.net.Uri

/** Told on the main thread what the math detection found in an image. */
interface CoroutineListener {
    fun onMathDetectionModelResult(detections: Any?, imageUri: Uri?, originalImageBitmap: Bitmap?)
}
