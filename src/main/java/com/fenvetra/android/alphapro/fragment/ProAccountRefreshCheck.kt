/*
 * Forwards to ProAccountFragment's suspending routine that refreshes purchases, checks pro status
 * and updates the UI.
 */
package com.fenvetra.android.alphapro.fragment

import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity

internal suspend fun refreshPurchasesAndCheckProStatus(
    activity: WolframAlphaProActivity,
    nameOfInstantiatingFragment: String,
) {
    ProAccountFragment
        .refreshPurchasesAndCheckProStatusAndPerformUIOperationsSuspend(activity, nameOfInstantiatingFragment)
}
