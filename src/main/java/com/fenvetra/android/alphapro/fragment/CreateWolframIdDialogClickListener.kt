package com.fenvetra.android.alphapro.fragment

import android.os.Bundle
import android.view.View
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity

/**
 * The create-ID prompt's buttons. Kind 0 opens the ID sign-up page and kind 2 the sign-in screen;
 * both tell the offer screen the chosen plan, whose purchase starts once the user has an account.
 * Kind 1 skips: the plan goes back as the prompt's result, which starts the purchase now.
 */
class CreateWolframIdDialogClickListener(
    val fragment: CreateWolframIdDialogFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = fragment.activity as WolframAlphaProActivity
        when (kind) {
            0 -> {
                (fragment.parentFragment as? ObvaNixViewParentFragment)?.productId = fragment.dialogTag
                WolframAlphaProActivity.showSignUpForWolframId(
                    activity, "CreateYourWolframIDDialogFragment", activity.supportFragmentManager,
                    fragment.application.getLocalizedString(activity, R.string.sign_up_for_a_wolfram_id)
                )
            }
            1 -> {
                val result = Bundle()
                result.putString("Create Your Wolfram ID Dialog Fragment Option Name", fragment.dialogTag)
                fragment.parentFragmentManager.setFragmentResult("CreateYourWolframID Dialog Fragment Request Key", result)
            }
            else -> {
                (fragment.parentFragment as? ObvaNixViewParentFragment)?.productId = fragment.dialogTag
                WolframAlphaProActivity.showProSignIn(activity, "CreateYourWolframIDDialogFragment", activity.supportFragmentManager)
            }
        }
        fragment.dismiss()
    }
}
