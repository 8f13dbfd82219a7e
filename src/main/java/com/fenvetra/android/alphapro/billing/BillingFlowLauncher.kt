/*
 * Starts a Play Billing purchase of one subscription offer, and maps plan IDs to store product
 * codes. launchBillingFlow records the activity and identifiers on the shared BillingDataSource,
 * then looks up that product's details. It picks the offer whose ID equals the tag and hands the
 * assembled parameters to BillingDataSource.launchBillingFlow on a background coroutine.
 */
package com.fenvetra.android.alphapro.billing

import android.util.Log
import com.android.billingclient.api.BillingFlowParams
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Launches the billing flow for a product offer.
 */
@OptIn(DelicateCoroutinesApi::class)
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
        // These fields are written before any check, so they stay set even when the method returns
        // early below.
        billingDataSource.activity = activity
        billingDataSource.accountId = oldProduct
        billingDataSource.purchaseToken = tag

        val details = billingDataSource.productFlows[product]?.value ?:
                Log.e("ProBilling:BillingDataSource", "ProductDetails not found for: $product").run { return }
        // The token is empty when there are no subscription offers or when none has an offerId
        // equal to tag, and the check below then stops without launching.
        val token = details.subscriptionOfferDetails?.firstOrNull { offer ->
            offer?.offerId == tag
        }?.offerToken.orEmpty()

        if (token.isEmpty()) return

        val productParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .setOfferToken(token)
                .build()
        )
        val params = BillingFlowParams.newBuilder()
        params.setProductDetailsParamsList(productParamsList)
        val heldProducts = arrayOf(*upgradeProducts)
        // Fire-and-forget: this method returns before the flow starts and never sees its result.
        GlobalScope.launch {
            billingDataSource.launchBillingFlow(activity, params, heldProducts)
        }
    }

    companion object {
        @JvmField
        val products = arrayOf("a", "b", "c")

        /** The store product of a plan: "a" professional, "b" student, "c" educational plans. */
        @JvmStatic
        fun productOf(planId: String): String {
            return when (planId) {
                "100297770079", "100297770080" -> "a"
                "100297770081", "100297770083" -> "b"
                "100297770084", "100297770085" -> "c"
                else -> ""
            }
        }

        private val TAG = BillingFlowLauncher::class.simpleName
    }
}
