package com.fenvetra.android.alphapro.coroutines

import android.util.Log
import androidx.camera.core.impl.m_2
import com.google.android.gms.internal.mlkit_vision_common.q9_2
import com.google.android.gms.internal.mlkit_vision_common.r9_2
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import f.k_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import la.h
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.camera.capture.g1_2
import ua.w_2
import java.io.Serializable

/**
 * This Coroutine class is used to asynchronously send an image captured in the
 * Wolfram|Alpha Pro application to the MathPix server, which converts the math
 * in it into Wolfram Language and LaTeX.
 */
@Suppress("LongParameterList")
class SendImageToMathPixServerCoroutine internal constructor(
    private val imageBase64: String?,
    private val callBack: CoroutineHandler?,
    private val context: k_2?
) {

    /**
     * The below is a representation of the current underlying application (Wolfram|Alpha)
     */
    private val application = WolframAlphaProApplication.getWolframAlphaProApplication()

    /**
     * The background job started for this request
     */
    private val job = CoroutineScope(Dispatchers.IO).launch {
    }

    /**
     * Always returns either the body string or a WAException, never null. Callers must check the
     * runtime type.
     */
    private fun parseResponse(networkResponse: w_2): Serializable {
        val body = networkResponse.c0

        return if (networkResponse.l0) {
            // The body is accepted only when it exists and its k() value passes the h.k check
            // against "application/json". Anything else is reported as server unavailable.
            if (body == null ||
                body.k() == null ||
                !h.k(body.k().toString(), "application/json")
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
                val result = body.m()
                // The body is closed only on this path, after m() has read it.
                body.close()
                result
            }
        } else if (networkResponse.Z >= 400) {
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
        ): g1_2 {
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
            val requestBody = r9_2.a(
                jsonBody,
                q9_2.b("application/json;charset=utf-8")
            )

            val request = m_2()
            request.h("https://api.mathpix.com/v3/latex")
            request.f("app_id", httpId)
            request.f("app_key", jtk)
            request.g("POST", requestBody)

            return g1_2(request)
        }
    }
}
