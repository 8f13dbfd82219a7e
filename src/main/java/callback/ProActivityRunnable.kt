package callback

import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity

/**
 * Work the Pro activity posts for later: 0 after the main query screen was put in place (check its
 * navigation item, show its title), 1 the delayed Pro status update.
 */
class ProActivityRunnable(private val activity: WolframAlphaProActivity, private val mode: Int) : Runnable {
    override fun run() {
        if (activity.isFinishing) {
            return
        }
        when (mode) {
            0 -> {
                activity.setCheckedDrawerItem(0)
                activity.updateTitle()
                // A main screen kept under the closed one takes what was handed to it now.
                activity.wolframAlphaProFragment?.takeIf { it.view != null }?.handlePendingActions()
            }
            1 -> activity.onProStatusChanged()
        }
    }
}
