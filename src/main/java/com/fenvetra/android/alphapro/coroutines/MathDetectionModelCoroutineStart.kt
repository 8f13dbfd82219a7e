/*
 * Starts inference by passing the coroutine's image URI, bitmap and callback onward.
 */
package com.fenvetra.android.alphapro.coroutines

suspend fun MathDetectionModelCoroutine.startDetection() {
    sendImageToMathDetectionModelForInferencing(imageUri, bitmap, callback)
}
