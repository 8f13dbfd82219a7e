package com.fenvetra.android.alphapro.mathdetectionmodel

import android.graphics.Bitmap

/** The math detection model as its callers hold it: the ONNX model's steps under their names. */
class MathDetectionModel {
    suspend fun decideModelUsage(): Boolean =
        MathDetectionModelWithPreAndPostProcessingONNX.decideModelUsage()

    suspend fun detectBoundingBoxes(image: Bitmap): Any =
        MathDetectionModelWithPreAndPostProcessingONNX.loadModelRunInferenceAndReturnBoundingBoxes(image)

    companion object {
        @JvmStatic
        fun release() = MathDetectionModelWithPreAndPostProcessingONNX.closeOrtSessionSafe()
    }
}
