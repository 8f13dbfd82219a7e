/*
 * Records the outcome of a subscription lookup. As a data class it gets equals, hashCode and
 * toString from its constructor values, and its defaults describe the unknown state, such as
 * periodValue -1.
 */
package com.fenvetra.android.alphalibrary.data

import java.io.Serializable

data class SubscriptionData(
    var success: Boolean = false,
    val status: String = "SUBSCRIPTION_STATE_UNSPECIFIED",
    val paymentTerms: String = "Unspecified",
    val productLevel: String = "Unspecified",
    var useType: String = "Unspecified",
    var periodValue: Int = -1,
    var periodUnit: String = "Unspecified",
    val errorCode: String = "",
    val errorMessage: String = ""
) : Serializable {

    // Returns a new instance holding the same values
    fun duplicate(): SubscriptionData {
        return SubscriptionData(
            success,
            status,
            paymentTerms,
            productLevel,
            useType,
            periodValue,
            periodUnit,
            errorCode,
            errorMessage
        )
    }

    /**
     * Changes this instance in place; call it on a duplicate to leave the original unchanged.
     */
    fun markSuccess() {
        success = true
    }
}
