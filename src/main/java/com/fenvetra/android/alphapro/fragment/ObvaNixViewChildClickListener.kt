package com.fenvetra.android.alphapro.fragment

import android.view.View
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity

/**
 * Clicks on a Pro offer page: kind 0 is "Sign in", which opens the sign-in screen; kind 1 is
 * "Go Pro now", which opens the plan chooser for the page's user type beside the page, so its
 * result reaches the page's listeners.
 */
class ObvaNixViewChildClickListener(
    val fragment: ObvaNixViewChildFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = fragment.activity as WolframAlphaProActivity
        when (kind) {
            0 -> WolframAlphaProActivity.showProSignIn(activity, "ObvaNixViewParentFragment", activity.supportFragmentManager)
            else -> WolframAlphaProActivity.showProBillingDialog(
                "ObvaNixViewParentFragment",
                fragment.parentFragmentManager,
                fragment.userType
            )
        }
    }
}
