package com.fenvetra.android.alphapro.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener

// Listen to results from a dialog fragment and start the purchase in the parent fragment
class DialogResultListener(
    val owner: ObvaNixViewChildFragment,
    // Selects which dialog's option name to read
    val selectorIndex: Int
) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        // Index 0 reads the Wolfram ID dialog's option name; any other index reads the billing
        // dialog's.
        when (selectorIndex) {
            0 -> {
                (owner.parentFragment as ObvaNixViewParentFragment).apply {
                    // getString returns null when the key is absent, and the purchase still starts
                    // with that null productId.
                    productId = bundle.getString("Create Your Wolfram ID Dialog Fragment Option Name")
                    startPurchase()
                }
            }
            else -> {
                (owner.parentFragment as ObvaNixViewParentFragment).apply {
                    productId = bundle.getString("ProBilling Dialog Fragment Option Name")
                    startPurchase()
                }
            }
        }
    }
}
