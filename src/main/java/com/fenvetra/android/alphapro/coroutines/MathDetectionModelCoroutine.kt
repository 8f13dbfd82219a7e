/*
 * Runs math-detection inference on one image away from the main thread and reports the outcome
 * back on the main thread. Building an instance starts the work at once: the init block launches
 * sendImageToMathDetectionModelForInferencing on Dispatchers.Default and keeps the Job. That
 * method first decides whether the model may be used, based on flags held on the application
 * object and stored in the default preferences. It then gets a bitmap, runs detection or
 * substitutes a placeholder, and passes the result to callback.onMathDetectionModelResult.
 */
package com.fenvetra.android.alphapro.coroutines

import android.net.Uri
import android.graphics.Bitmap
import android.provider.Settings
import android.util.Log
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.mathdetectionmodel.MathDetectionHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("LongParameterList")
class MathDetectionModelCoroutine(
    internal val imageUri: Uri?,
    internal val bitmap: Bitmap?,
    internal val callback: CoroutineListener
) {
    /**
     * Property initializers and the init block run in the order they appear, so application is
     * already assigned when the init block launches the coroutine.
     */
    private val application: WolframAlphaProApplication = WolframAlphaProApplication.instance

    /**
     * Assigned in the init block below, and available to callers who want to cancel or join the
     * launched work.
     */
    val job: Job

    internal suspend fun sendImageToMathDetectionModelForInferencing(
        imageUri: Uri?,
        bitmap: Bitmap?,
        callback: CoroutineListener
    ) {
        val androidId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
        // When the device's ANDROID_ID differs from proAppId, the profiled flag is cleared in
        // memory and in preferences, so the branch below will profile the model again if the
        // attempt limit allows.
        if (androidId != application.proAppId) {
            application.isMathDetectionModelProfiled = false
            try {
                val prefs = WolframAlphaBaseApplication.getDefaultPreferences(application)
                val editor = prefs.edit()
                editor.putBoolean(
                    application.getString(R.string.has_math_detection_model_been_profiled_preference_key),
                    application.isMathDetectionModelProfiled
                )
                editor.apply()
            } catch (e: Exception) {
                // Preferences are not available; the flag is only kept in memory
            }
        }
        var doEnableTFLiteNow = false
        // There are three cases. If the model is already profiled and alwaysAllowMathModel is off,
        // the stored verdict is reused. Otherwise it profiles while attempts are at most 5 or
        // alwaysAllowMathModel is on. In any other case the model stays disabled; for example,
        // with 6 attempts, no profile and no override, the response is an empty list.
        if (application.isMathDetectionModelProfiled && !application.alwaysAllowMathModel) {
            doEnableTFLiteNow = application.canMathDetectionModelBeUsed
        } else if (application.mathDetectionProfilingAttempts <= 5 || application.alwaysAllowMathModel) {
            application.isProfilingMathDetectionModel = true
            doEnableTFLiteNow = MathDetectionHolder.helper.decideModelUsage()
            application.hasMathModelBeenProfiledThisSession = true
            application.isMathDetectionModelProfiled = true
            try {
                val prefs = WolframAlphaBaseApplication.getDefaultPreferences(application)
                val editor = prefs.edit()
                editor.putBoolean(
                    application.getString(R.string.has_math_detection_model_been_profiled_preference_key),
                    application.isMathDetectionModelProfiled
                )
                editor.apply()
            } catch (e: Exception) {
                // Preferences are not available; the flag is only kept in memory
            }
            // Storing the verdict lets later calls take the first branch instead of profiling
            // again.
            application.canMathDetectionModelBeUsed = doEnableTFLiteNow
            try {
                val prefs = WolframAlphaBaseApplication.getDefaultPreferences(application)
                val editor = prefs.edit()
                editor.putBoolean(
                    application.getString(R.string.can_math_detection_model_be_used_preference_key),
                    application.canMathDetectionModelBeUsed
                )
                editor.apply()
            } catch (e: Exception) {
                // Preferences are not available; the flag is only kept in memory
            }
        }

        // The callback receives one of four types: an empty string when no image is available, the
        // detection result, an empty list when the model is disabled, or a WAException on failure.
        var response: Any? = null
        var imageToBeAnalyzed: Bitmap? = null
        try {
            // A supplied bitmap takes priority; the Uri is only read when no bitmap was given.
            var image = bitmap
            if (image == null && imageUri != null) {
                image = WolframAlphaBaseApplication.loadBitmap(
                    application.contentResolver, imageUri
                )
            }
            // This is assigned before detection runs, so if detection throws, the callback still
            // receives the loaded bitmap along with the exception.
            imageToBeAnalyzed = image
            response = if (image == null) {
                ""
            } else if (doEnableTFLiteNow) {
                MathDetectionHolder.helper.detectBoundingBoxes(image)
            } else {
                emptyList<Any>()
            }
        } catch (e: Exception) {
            response = WAException("Error while loading or inferencing the Math Detection model")
            Log.e("Wolfram|Alpha", "Error while loading or inferencing the Math Detection model")
        }

        // Hand the result back on the main thread
        withContext(Dispatchers.Main) {
            callback.onMathDetectionModelResult(response, imageUri, imageToBeAnalyzed)
        }
    }

    /**
     * This class is used to abstract away the asynchronous processing of inferencing on the
     * Math Detection model
     *
     */
    init {
        job = CoroutineScope(Dispatchers.Default).launch {
            sendImageToMathDetectionModelForInferencing(imageUri, bitmap, callback)
        }
    }
}
