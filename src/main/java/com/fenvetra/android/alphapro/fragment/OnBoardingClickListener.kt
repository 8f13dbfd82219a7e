/*
 * Handles clicks on the onboarding page controls; the mode picks the action. Modes 0 (get started)
 * and 1 (skip) both ask the parent MathOcrOnboardingFragment to refresh its action bar with true.
 * Any other mode, which is 2 (next), moves the pager one page forward.
 */
package com.fenvetra.android.alphapro.fragment

import android.view.View

class OnBoardingClickListener(
    val fragment: MathOcrOnBoardingChildFragment,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when(mode) {
            0 -> {
                val mathOcrOnboardingFragment = fragment.parentFragment as MathOcrOnboardingFragment
                mathOcrOnboardingFragment.refreshActionBar(true)
            }
            1 -> {
                val mathOcrOnboardingFragment = fragment.parentFragment as MathOcrOnboardingFragment
                mathOcrOnboardingFragment.refreshActionBar(true)
            }
            else -> {
              val lastIndex = fragment.viewPager2.currentItem + 1
              fragment.viewPager2.currentItem = lastIndex
            }
        }
    }
}
