package com.fenvetra.android.alphapro.coroutines

import android.util.Log
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.Serializable

/**
 * This Coroutine class is used to asynchronously send an image captured in the
 * Wolfram|Alpha Pro application to the MathPix server, which converts the math
 * in it into Wolfram Language and LaTeX.
 */
@Suppress("LongParameterList")
class SendImageToMathPixServerCoroutine internal constructor(
    internal val imageBase64: String?,
    internal val callBack: CoroutineHandler?,
    private val context: FragmentActivity?
) {

    /**
     * The below is a representation of the current underlying application (Wolfram|Alpha)
     */
    internal val application = WolframAlphaProApplication.instance

    /**
     * The background job started for this request
     */
    val job = CoroutineScope(Dispatchers.IO).launch {
        sendImage(application)
    }

    /**
     * Always returns either the body string or a WAException, never null. Callers must check the
     * runtime type.
     */
    internal fun parseResponse(networkResponse: Response): Serializable {
        val body = networkResponse.body

        return if (networkResponse.isSuccessful) {
            // The body is accepted only when it exists and its content type contains
            // "application/json". Anything else is reported as server unavailable.
            if (body == null ||
                body.contentType() == null ||
                !body.contentType().toString().contains("application/json")
            ) {
                // Response is not in JSON format
                val error = WAException(
                    application.getLocalizedString(
                        context,
                        R.string.the_server_is_not_available
                    )
                )
                Log.e("Wolfram|Alpha", "WolframAlphaProApplication MathPix Result is not JSON")
                error
            } else {
                // The JSON result returned by the MathPix server
                val result = body.string()
                // The body is closed only on this path, after string() has read it.
                body.close()
                result
            }
        } else if (networkResponse.code >= 400) {
            val error = WAException(
                application.getLocalizedString(
                    context,
                    R.string.the_server_is_returning_an_error
                )
            )
            Log.e(
                "Wolfram|Alpha",
                "WolframAlphaProApplication MathPix Server is returning an error"
            )
            error
        } else {
            val error = WAException(
                application.getLocalizedString(
                    context,
                    R.string.the_server_is_not_available
                )
            )
            Log.e("Wolfram|Alpha", "WolframAlphaProApplication MathPix Server is not available")
            error
        }
    }

    companion object {
        internal fun buildMathPixRequest(
            imageBase64: String, remoteAPIKey: String,
            remoteAPIId: String
        ): Request {
            val args = JSONObject()
            val formats = JSONArray()

            formats.put("wolfram")
            formats.put("latex_styled")

            // Both stored credentials are decoded before use and sent as the app_id and app_key
            // headers.
            val jtk = WolframAlphaActivity.decodeString(remoteAPIKey)
            try {
                // The source is always labelled image/jpeg, whatever format imageBase64 holds. A
                // JSONException is only printed, so the body may lack src or formats.
                args.put("src", "data:image/jpeg;base64,$imageBase64")
                args.put("formats", formats)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val httpId = WolframAlphaActivity.decodeString(remoteAPIId)
            // Example body:
            // {"src":"data:image/jpeg;base64,<imageBase64>","formats":["wolfram","latex_styled"]}.
            val jsonBody = args.toString()
            val requestBody = jsonBody.toRequestBody(
                "application/json;charset=utf-8".toMediaType()
            )

            val request = Request.Builder()
            request.url("https://api.mathpix.com/v3/latex")
            request.header("app_id", httpId)
            request.header("app_key", jtk)
            request.method("POST", requestBody)

            return request.build()
        }
    }
}
