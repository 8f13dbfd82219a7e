/*
 * Forwards to ProAccountFragment's suspending pro-status check and UI update, passing both
 * arguments through unchanged.
 */
package com.fenvetra.android.alphapro.fragment

import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity

internal suspend fun checkProStatusAndPerformUiOperationsFromAccountDetails(
    activity: WolframAlphaProActivity,
    nameOfInstantiatingFragment: String,
) {
    ProAccountFragment.checkProStatusAndPerformUIOperationsSuspend(activity, nameOfInstantiatingFragment)
}
