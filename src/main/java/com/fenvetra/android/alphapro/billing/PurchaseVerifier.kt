package com.fenvetra.android.alphapro.billing

import android.util.Log
import com.github.scribejava.core.model.Verb
import com.fenvetra.android.alphalibrary.data.SubscriptionData
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.fragment.ProAccountFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Server verification of purchases and parsing of subscription API responses.
 */
class PurchaseVerifier {

    suspend fun verifyPurchaseOnServer(receipt: String?, referrer: String?,
            billingUrlPath: String, userAgentPrefix: String,
            purchaseReceiptKey: String,
            email: String?,
            paramPackageNameKey: String, activity: WolframAlphaProActivity?, packageName: String
    ) {
        var kLogTag: String
        var subscriptionData = SubscriptionData()
        var isSubscriptionActive = ("SUBSCRIPTION_STATE_ACTIVE" == subscriptionData.status)
        var needsRequest = true
        if (!isSubscriptionActive) {
            val wolframAlphaProApplication = WolframAlphaProApplication.instance
            if (wolframAlphaProApplication.isAccountVerified) {
                // Check against subscriptionRetryMinutes
                val millisElapsedSinceLastUpdate = System.currentTimeMillis() -
                        wolframAlphaProApplication.lastUpdateTime
                val millisThreshold = wolframAlphaProApplication.subscriptionRetryMinutes * 60000.0f
                if (millisElapsedSinceLastUpdate > millisThreshold) {
                    // reverify expired purchase
                    wolframAlphaProApplication.isAccountVerified = false
                } else {
                    // Get existing subscription and set it to subscriptionData
                    if (wolframAlphaProApplication.completeProData.subscriptionData.useType ==
                            wolframAlphaProApplication.getString(R.string.unspecified_dont_translate)) {
                        // no existing subscription, so set some basic information
                        val kStatus = wolframAlphaProApplication.getString(R.string.android_dont_translate)
                        val kProductLevel = wolframAlphaProApplication.getString(R.string.professional_dont_translate)
                        subscriptionData = SubscriptionData(
                            true, "SUBSCRIPTION_STATE_ACTIVE", kStatus, kProductLevel
                        )
                        var kUseType = ""
                        var days = 0
                        var monthOrYear = ""
                        val purchaseToken = BillingDataSource.instance?.purchaseToken
                        if (purchaseToken != null) {
                            kUseType = "Commercial"
                            monthOrYear = "Month"
                            when (purchaseToken) {
                                "100297770079" -> {
                                    days = 1
                                }
                                "100297770080" -> {
                                    days = 1
                                    monthOrYear = "Year"
                                }
                                "100297770081" -> {
                                    days = 1
                                    kUseType = "Student"
                                }
                                "100297770083" -> {
                                    days = 1
                                    kUseType = "Student"
                                    monthOrYear = "Year"
                                }
                                "100297770084" -> {
                                    days = 1
                                    kUseType = "Educational"
                                }
                                "100297770085" -> {
                                    days = 1
                                    kUseType = "Educational"
                                    monthOrYear = "Year"
                                }
                                else -> {
                                    kUseType = ""
                                    monthOrYear = ""
                                }
                            }
                        }
                        subscriptionData.useType = kUseType
                        subscriptionData.periodValue = days
                        subscriptionData.periodUnit = monthOrYear
                        wolframAlphaProApplication.onSubscriptionData(subscriptionData)
                    } else {
                        subscriptionData = wolframAlphaProApplication.completeProData.subscriptionData
                    }
                    // set purchase data
                    BillingDataSource.application.purchaseReceipt = (receipt)
                    activity?.let {
                        ProAccountFragment.performUIOperationsAfterCheckingProStatusSuspend(
                            it, packageName
                        )
                    }
                    // skip the onSubscriptionData call at the end
                    needsRequest = false
                }
            }
        }
        // check on server whether purchase is still valid
        val wolframAlphaProApplication = BillingDataSource.application
        if (!wolframAlphaProApplication.hasProPurchase() && null == receipt) {
            // no pro purchase or receipt, so request must contain neither valid user nor receipt
            subscriptionData = SubscriptionData(
                errorCode = "400",
                errorMessage = "Request contained neither a valid user nor a valid receipt."
            )
        } else {
            val fullUrl = "https://" +
                    wolframAlphaProApplication.getBillingHost() + billingUrlPath
            // get input data
            val jsonReceipt = JSONObject()
            if (null != receipt) {
                val appReceipt = JSONObject(receipt)
                if (!appReceipt.has(paramPackageNameKey))
                    appReceipt.put(paramPackageNameKey, WolframAlphaProApplication.instance.packageName)
                jsonReceipt.put(purchaseReceiptKey, appReceipt)
            }
            if (wolframAlphaProApplication.hasProPurchase()) {
                // perform authenticated api request
                try {
                    val dataCache = WolframAlphaProApplication.instance.getDataCache()
                    val response = dataCache.getRequestExecutor()
                        .sendRequest(fullUrl, true, true, false, true,
                                jsonReceipt.toString(), Verb.POST)
                    WolframAlphaProApplication.instance.lastVersionName = response.body
                    val responseStr = WolframAlphaProApplication.instance.lastVersionName
                    subscriptionData = parseSubscriptionResponse(responseStr!!)
                } catch(e: Exception) {
                    kLogTag = "Wolfram|Alpha"
                    Log.e(kLogTag, "WolframAlphaProApplication Verifying Purchase Request Exception: " + e)
                }
            } else if (null != receipt) {
                // perform unauthenticated api request
                subscriptionData = SubscriptionData()
                // execute request on server
                val mediaType = "application/json; charset=utf-8".toMediaType()
                val userAgentString = userAgentPrefix + " " +
                        WolframAlphaProApplication.instance.getVersionName()
                val body = jsonReceipt.toString().toRequestBody(mediaType)
                val request = Request.Builder()
                request.header("User-Agent", userAgentString)
                request.header("Authorization", referrer!!)
                request.url(fullUrl)
                request.method("POST", body)
                val serviceRequest = request.build()
                var responseStr: String? = null // JSON
                try {
                    val realCall = WolframAlphaProApplication.instance.serviceClient.newCall(serviceRequest)
                    val responseBody = realCall.execute().body
                    responseStr = responseBody.string()
                    responseBody.close()
                    subscriptionData = parseSubscriptionResponse(responseStr)
                } catch (e: Exception) {
                    kLogTag = "Wolfram|Alpha"
                    Log.e(kLogTag, "WolframAlphaProApplication Verifying Purchase Request Exception: " + e)
                }
            }
        }
        if (needsRequest) {
            WolframAlphaProApplication.instance.onSubscriptionData(subscriptionData)
        }
    }

    companion object {

        /**
         * Parse subscription response into a SubscriptionData object.
         * @param subscriptionString JSON string containing subscription details
         * @return SubscriptionData object
         * Throws a JSONException if input data cannot be parsed.
         */
        @Throws(JSONException::class)
        fun parseSubscriptionResponse(subscriptionString: String): SubscriptionData {
            var subscriptionData: SubscriptionData
            val fullResponse = JSONObject(subscriptionString)
            val success = fullResponse.getBoolean("success")
            // If unsuccessful, but the request was already processed by the server
            var isValid = false
            subscriptionData = SubscriptionData()
            if (success) {
                if (!fullResponse.isNull("obj")) {
                    var status = subscriptionData.status
                    var paymentTerms = subscriptionData.paymentTerms
                    var productLevel = subscriptionData.productLevel
                    var useType = subscriptionData.useType
                    var value = subscriptionData.periodValue
                    var unit = subscriptionData.periodUnit
                    val subscription = fullResponse.getJSONObject("obj")
                    if (!subscription.isNull("status")) {
                        status = subscription.getString("status")
                    }
                    if (!subscription.isNull("paymentTerms")) {
                        paymentTerms = subscription.getString("paymentTerms")
                    }
                    if (!subscription.isNull("productLevel")) {
                        productLevel = subscription.getString("productLevel")
                    }
                    if (!subscription.isNull("useType")) {
                        useType = subscription.getString("useType")
                    }
                    if (!subscription.isNull("period")) {
                        val period = subscription.getJSONObject("period")
                        if (!period.isNull("Value")) {
                            value = period.getInt("Value")
                        }
                        if (!period.isNull("Unit")) {
                            unit = period.getString("Unit")
                        }
                    }
                    subscriptionData = SubscriptionData(true, status, paymentTerms,
                            productLevel, useType, value, unit)
                }
            } else {
                val error = fullResponse.getJSONObject("error")
                val errorCode = error.getString("errorCode")
                val errorMessage = error.getString("errorMessage")
                // Map known server error messages; anything else stays the default
                var sanitizedErrorMessage: String? = "Default Error Message"
                if (errorCode != null) {
                    when (errorCode.hashCode()) {
                        51508 -> if (errorCode == "400") {
                            if (errorMessage == "Request has already been processed") {
                                isValid = true
                                sanitizedErrorMessage = errorMessage
                            } else if (errorMessage == "Failed to verify receipt") {
                                sanitizedErrorMessage = errorMessage
                            }
                        }
                        51512 -> if (errorCode == "404") {
                            if (errorMessage == "User was not found") {
                                sanitizedErrorMessage = errorMessage
                            } else if (errorMessage == "Plan was not found") {
                                sanitizedErrorMessage = errorMessage
                            }
                        }
                        52469 -> if (errorCode == "500") {
                            if (errorMessage == "Could not extract receipt") {
                                sanitizedErrorMessage = errorMessage
                            } else if (errorMessage == "Order could not be created.") {
                                sanitizedErrorMessage = errorMessage
                            }
                        }
                    }
                }
                // store error details in subscriptionData object
                subscriptionData = SubscriptionData(errorCode = errorCode, errorMessage = errorMessage)
                if (isValid) {
                    subscriptionData.markSuccess()
                }
            }
            return subscriptionData
        }
    }
}
