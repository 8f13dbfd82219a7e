/*
 * Carries a user's display name, email and two plan fields as a Serializable value, with
 * hand-written equals, hashCode and toString over all four fields; CompleteProData's own equality
 * and hash depend on these.
 */
package com.fenvetra.android.alphalibrary.data

import java.io.Serializable

class ProUserAccountDetails : Serializable {

    // User details
    var fullUsername: String = ""

    var fullUserEmail: String = ""

    var fullUserPlan1: String = ""

    val fullUserPlan2: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProUserAccountDetails) return false

        if (fullUsername != other.fullUsername) return false
        if (fullUserEmail != other.fullUserEmail) return false
        if (fullUserPlan1 != other.fullUserPlan1) return false
        if (fullUserPlan2 != other.fullUserPlan2) return false

        return true
    }

    /**
     * Uses the same 31-based scheme as CompleteProData over the same fields that equals checks, so
     * equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = fullUsername.hashCode()
        result = 31 * result + fullUserEmail.hashCode()
        result = 31 * result + fullUserPlan1.hashCode()
        result = 31 * result + fullUserPlan2.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProUserAccountDetails(fullUsername=$fullUsername, fullUserEmail=$fullUserEmail, fullUserPlan1=" +
            "$fullUserPlan1, fullUserPlan2=$fullUserPlan2)"
    }
}
