/*
 * Sends a base64 image to the MathPix service and routes the outcome to the math photo input
 * fragments. The blocking call runs in the caller's context and yields either the parsed response
 * or a WAException. The result is then handled on the main dispatcher. A string with
 * latex_confidence of at least 0.2 becomes a preview on the parent fragment. Low confidence, a
 * missing confidence field, bad JSON or a failed request each show an error dialog on the child
 * fragment.
 */
package com.fenvetra.android.alphapro.coroutines

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.fragment.MathPhotoInputChildFragment
import com.fenvetra.android.alphapro.fragment.MathPhotoInputParentFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

suspend fun SendImageToMathPixServerCoroutine.sendImage(context: Context) {
    var mathpixResultObject: Any?
    try {
        // imageBase64 must be non-null and callBack must be a MathPhotoInputChildFragment; a
        // failure of either throws here and is caught below as the server-unavailable error.
        val mathpixRequest = SendImageToMathPixServerCoroutine.buildMathPixRequest(imageBase64!!, (callBack as MathPhotoInputChildFragment).mathpixKey, callBack.mathpixId)
        val mathpixCall = application.serviceClient.newCall(mathpixRequest)
        // use closes the response after parseResponse reads it, even if parsing throws.
        mathpixResultObject = mathpixCall.execute().use { parseResponse(it) }
    } catch (e: Exception) {
        // Any exception is stored as a WAException instead of being rethrown, so the main-thread
        // block below shows it as a dialog.
        mathpixResultObject = WAException(application.getLocalizedString(context, R.string.the_server_is_not_available))
        Log.e("Wolfram|Alpha", "WolframAlphaProApplication MathPix Server is not available")
    }
    val imageResult = mathpixResultObject

    withContext(Dispatchers.Main) { // run on the main thread

        val passedFragment = callBack as MathPhotoInputChildFragment

        // only when the cropped image is still set
        if (passedFragment.mCroppedBitmap != null && imageResult is String) {
            try {
                val mathpixResult = JSONObject(imageResult)
                if (mathpixResult.has("latex_confidence")) {
                    val mathpixRecognitionResult = mathpixResult.getDouble("latex_confidence")
                    // The negated comparison also sends NaN to the error branch, since NaN >= 0.2
                    // is false; for example 0.15 shows the error and 0.2 goes on to the preview.
                    if (!(mathpixRecognitionResult >= 0.2)) {
                        // < 0.2, considered as not math / puzzling image
                        val exception = WAException(passedFragment.mApplication.getLocalizedString(passedFragment.activity, R.string.couldnt_interpret_as_math))
                        Log.e("Wolfram|Alpha", "WolframAlphaProApplication MathPix Server Couldn't interpret the sent image as Math")
                        passedFragment.showErrorDialog(exception)
                    } else {
                        // >= 0.2, considered as math formula
                        val wolframStr = mathpixResult.getString("wolfram")
                        // Wraps the styled LaTeX in inline math delimiters, so x^2 becomes
                        // \(x^2\).
                        val latexString = "\\(" + mathpixResult.getString("latex_styled") + "\\)"

                        // Runs 200 ms later on the main looper, after the preview below has been
                        // requested: the use button stops its dots.
                        Handler(Looper.getMainLooper()).postDelayed({
                            passedFragment.binding?.fragMathPhotoInputChildUseButton?.resetState()
                        }, 200)

                        val mathPhotoInputChildFragment = passedFragment.parentFragment
                        // The preview is shown only when the parent is a MathPhotoInputParentFragment;
                        // otherwise the recognized result is not displayed.
                        if (mathPhotoInputChildFragment != null && mathPhotoInputChildFragment is MathPhotoInputParentFragment) {
                            // The cropped bitmap was checked at the top of this block on the main
                            // thread, with no suspension since, so the !! holds.
                            mathPhotoInputChildFragment.showSelectedImagePreview(passedFragment.mCroppedBitmap!!, wolframStr, latexString)
                        }
                    }
                } else {
                    val exception = WAException(passedFragment.mApplication.getLocalizedString(passedFragment.activity, R.string.couldnt_interpret_as_math))
                    Log.e("Wolfram|Alpha", "WolframAlphaProApplication MathPix Server Couldn't interpret the sent image as Math")
                    passedFragment.showErrorDialog(exception)
                }
            } catch (e: JSONException) {
                // Reached when the body is not JSON, or when wolfram or latex_styled is missing or
                // latex_confidence is not a number.
                val exception = WAException(passedFragment.mApplication.getLocalizedString(passedFragment.activity, R.string.the_server_is_returning_an_error))
                Log.e("Wolfram|Alpha", "WolframAlphaProApplication MathPix Result JSON Parse Exception: $e")
                passedFragment.showErrorDialog(exception)
            }
        } else if (imageResult is WAException) {
            passedFragment.showErrorDialog(imageResult)
        }
    }
}
