/*
 * Updates whichever screen is showing after the pro status has been checked. With the account
 * screen up, it refreshes the account list. Otherwise it acts only when the top fragment is an
 * ObvaNixViewParentFragment or an ImageQueryFragment. In that case it notifies the activity and
 * may back out of the ObvaNix view. It then dispatches on the calling fragment's name to open the
 * camera, signal a status change again, or refresh the account list.
 */
package com.fenvetra.android.alphapro.fragment

import app.listeners.AccountListItem
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.WolframAlphaProApplication

internal fun performUiOperationsAfterCheckingProStatus(
    activity: WolframAlphaProActivity,
    nameOfInstantiatingFragment: String?,
) {
    if (activity.isAccountShowing()) {
        val accountFragment = activity.proAccountFragment
        accountFragment?.run {
            val application = WolframAlphaProApplication.instance
            if (application.hasProPurchase()) {
                // Entry 0 is replaced with a fresh AccountListItem only when a pro purchase
                // exists; a null list is skipped, and updateAboutItems runs either way.
                items?.set(0, AccountListItem(this))
            }
            updateAboutItems()
        }
    } else {
        val prodCalvinAndHobbesFragment =
            WolframAlphaBaseApplication.getTopFragment(activity.supportFragmentManager)
        val calvinAndHobbesFrameVisible =
            prodCalvinAndHobbesFragment is ObvaNixViewParentFragment
        // Both flags test the top fragment of the same manager, and nothing below runs unless one
        // of them holds.
        val calculatorFragment =
            WolframAlphaBaseApplication.getTopFragment(activity.supportFragmentManager)
        val calculatorVisible = calculatorFragment is ImageQueryFragment
        if (calvinAndHobbesFrameVisible || calculatorVisible) {
            // This runs before the name dispatch below, so a StepByStepSolutionFragment caller
            // with ImageQueryFragment on top triggers onProStatusChanged twice.
            if (calculatorVisible) activity.onProStatusChanged()
            val application = WolframAlphaProApplication.instance
            if (application.hasPrimaryAppId()) {
                val adVisible = calvinAndHobbesFrameVisible
                // handleBack(false) runs only when a primary app id exists and the ObvaNix
                // fragment is on top; a null obvaNixViewFragment is skipped.
                if (adVisible) {
                    activity.obvaNixViewFragment?.handleBack(false)
                }
            }
            // The name is compared as a plain string, so a null name or an unlisted one matches no
            // branch.
            if (nameOfInstantiatingFragment == "CameraParentFragment") {
                activity.openCameraInput()
            } else if (nameOfInstantiatingFragment == "StepByStepSolutionFragment") {
                activity.onProStatusChanged()
            } else if (activity.isAccountShowing() &&
                nameOfInstantiatingFragment == "ProAccountFragment"
            ) {
                val accountFragment = activity.proAccountFragment
                accountFragment?.run {
                    val application = WolframAlphaProApplication.instance
                    if (application.hasProPurchase()) {
                        items?.set(0, AccountListItem(this))
                    }
                    updateAboutItems()
                }
            }
        }
    }
}
