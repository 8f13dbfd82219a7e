package com.fenvetra.android.alphapro.fragment

import android.os.Bundle

// Listen to results from a dialog fragment and start the purchase in the parent fragment
class DialogResultListener(
    val owner: ObvaNixViewChildFragment,
    // Selects which dialog's option name to read
    val selectorIndex: Int
) : androidx.fragment.app.s0_2 {
    override fun e(bundle: Bundle, requestKey: String?) {
        // Index 0 reads the Wolfram ID dialog's option name; any other index reads the billing
        // dialog's.
        when (selectorIndex) {
            0 -> {
                (owner.q0 as ObvaNixViewParentFragment).apply {
                    // getString returns null when the key is absent, and the purchase still starts
                    // with that null productId.
                    productId = bundle.getString("Create Your Wolfram ID Dialog Fragment Option Name")
                    startPurchase()
                }
            }
            else -> {
                (owner.q0 as ObvaNixViewParentFragment).apply {
                    productId = bundle.getString("ProBilling Dialog Fragment Option Name")
                    startPurchase()
                }
            }
        }
    }
}
