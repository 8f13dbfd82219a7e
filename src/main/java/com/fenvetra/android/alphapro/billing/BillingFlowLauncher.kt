package com.fenvetra.android.alphapro.billing

import android.text.TextUtils
import android.util.Log
import billingapi.BillingFlowParamsBuilder
import billingapi.ProductOfferParams
import com.google.android.gms.internal.mlkit_vision_common.x8_2
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import coroutine.DispatcherHolder
import coroutine.Launcher
import databinding.AssumptionsLayoutBinding
import subscription.SubscriptionUpdateBuilder
import text.StringUtils

/**
 * Launches the billing flow for a product offer.
 */
class BillingFlowLauncher(
    val billingDataSource: BillingDataSource
) {
    fun launchBillingFlow(
        activity: WolframAlphaProActivity?,
        product: String,
        tag: String,
        oldProduct: String
    ) {
        val upgradeProducts = arrayOf<String>()
        billingDataSource.activity = activity
        billingDataSource.accountId = oldProduct
        billingDataSource.purchaseToken = tag

        val details = billingDataSource.productFlows[product]?.value ?:
                Log.e("ProBilling:BillingDataSource", "ProductDetails not found for: $product").run { return }
        val token = details.subscriptionOfferDetails?.firstOrNull { offer ->
            offer?.offerTag?.let { StringUtils.matches(it, tag) } == true
        }?.offerToken.orEmpty()

        if (token.isEmpty()) return

        val productParamsBuilder = AssumptionsLayoutBinding(2, false)
        productParamsBuilder.productDetails = details
        // a one-time offer token is taken first and then replaced by the matching offer token
        if (details.getOneTimeOffer() != null) {
            val oneTimeOfferToken = details.getOneTimeOffer()!!.offerToken
            if (oneTimeOfferToken != null) {
                productParamsBuilder.offerToken = oneTimeOfferToken
            }
        }
        if (TextUtils.isEmpty(token)) {
            throw IllegalArgumentException("offerToken can not be empty")
        }
        productParamsBuilder.offerToken = token
        val productParamsList = x8_2.a(ProductOfferParams(productParamsBuilder))
        val params = BillingFlowParamsBuilder()
        val subscriptionUpdate = SubscriptionUpdateBuilder()
        subscriptionUpdate.updateMode = 0
        subscriptionUpdate.enabled = true
        params.subscriptionUpdate = subscriptionUpdate
        params.productParamsList = ArrayList(productParamsList)
        val heldProducts = arrayOf(*upgradeProducts)
        Launcher.launch(DispatcherHolder.defaultScope) {
            billingDataSource.startBillingFlow(activity, params, heldProducts)
        }
    }

    companion object {
        @JvmField
        val products = arrayOf("a", "b", "c")

        private val TAG = BillingFlowLauncher::class.simpleName
    }
}
