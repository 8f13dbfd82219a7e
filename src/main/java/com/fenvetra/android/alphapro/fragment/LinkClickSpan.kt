/*
 * A clickable link span whose click action and drawing style both depend on mFragId. Id 0 opens a
 * web fragment with the products link and title. Id 1 shows the Pro offer over the Pro activity.
 * Any other id opens feedback from the step-by-step solution fragment's activity. Every branch
 * keeps the default link styling but drops the underline, and ids other than 1 also set their own
 * colour.
 */
package com.fenvetra.android.alphapro.fragment

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity

// mFragId selects the hosting fragment: 0 delete account, 1 sign in, otherwise step-by-step solution
class LinkClickSpan(
    val mFragRef: WolframBaseFragment, val mFragId: Int
) : ClickableSpan() {

    /**
     * Each branch casts mFragRef or its activity to the type its id implies, so pairing an id with
     * the wrong fragment or activity throws ClassCastException.
     */
    override fun onClick(tv: View) {
        when (mFragId) {
            0 -> WolframAlphaActivity.showWebFragment(
                (mFragRef as DeleteWolframAccountFragment).requireActivity(),
                null,
                mFragRef.requireActivity().supportFragmentManager,
                mFragRef.getString(R.string.wolfram_products_link),
                mFragRef.getString(R.string.products_services),
                0
            )
            // The sign-in form and the onboarding screen both sit on the Pro activity; the passed
            // name marks the sign-in screen as where the Pro offer was opened from.
            1 -> (mFragRef.requireActivity() as WolframAlphaProActivity).showObvaNixView(
                "ProSignInFragment"
            )
            else -> {
                val hostActivity = (mFragRef as StepByStepSolutionFragment).activity
                WolframAlphaActivity.openFeedback(
                    hostActivity,
                    null,
                    hostActivity.supportFragmentManager
                )
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        when (mFragId) {
            1 -> {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
            0 -> {
                // super runs first so that the default link colour and underline get set; the
                // lines after it then override them, and reversing the order would bring the
                // underline back.
                super.updateDrawState(ds)
                ds.color =
                    (mFragRef as DeleteWolframAccountFragment).requireContext().getColor(R.color.frag_delete_wolfram_account_textview_3_link_textColor)
                ds.isUnderlineText = false
            }
            else -> {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                // The colour comes from a selector resource, and Context.getColor returns only
                // that selector's default colour, so the link does not change colour by state.
                ds.color = (mFragRef as StepByStepSolutionFragment).activity.getColor(
                    R.color.frag_step_by_step_solution_send_us_feedback_textcolor_selector
                )
            }
        }
    }
}
