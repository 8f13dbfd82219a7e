/*
 * Holds one user's login inputs, OAuth result map, account details and subscription data as a
 * single Serializable object. equals compares every field in turn, and nested objects by their own
 * equals. hashCode mixes the same fields in the same order, so equal objects get equal hashes.
 */
package com.fenvetra.android.alphalibrary.data

import java.io.Serializable

class CompleteProData : Serializable {

    private val userType: String = ""

    // user info
    var oauthResults: HashMap<String, String> = HashMap()

    var username: String = ""

    var password: String = ""

    var oauthVerifier: String = ""

    /**
     * The reference is fixed, but the details object's fields stay writable, so changing them
     * changes this object's equality and hash.
     */
    val proAccountUserDetails: ProUserAccountDetails = ProUserAccountDetails()

    var subscriptionData: SubscriptionData = SubscriptionData()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompleteProData) return false

        if (oauthResults != other.oauthResults) return false
        if (username != other.username) return false
        if (password != other.password) return false
        if (userType != other.userType) return false
        if (oauthVerifier != other.oauthVerifier) return false
        if (proAccountUserDetails != other.proAccountUserDetails) return false
        if (subscriptionData != other.subscriptionData) return false

        return true
    }

    /**
     * Each step computes 31 * previous + next field hash. The map and the nested objects are
     * mutable, so the result changes when they do; an instance must not be changed while it is a
     * key in a hashed collection.
     */
    override fun hashCode(): Int {
        var result = oauthResults.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + userType.hashCode()
        result = 31 * result + oauthVerifier.hashCode()
        result = 31 * result + proAccountUserDetails.hashCode()
        result = 31 * result + subscriptionData.hashCode()
        return result
    }

    override fun toString(): String {
        return "CompleteProData(oauthResults=$oauthResults, username=$username, " +
            "password=$password, userType=$userType, oauthVerifier=$oauthVerifier, " +
            "proAccountUserDetails=$proAccountUserDetails, subscriptionData=$subscriptionData)"
    }
}
