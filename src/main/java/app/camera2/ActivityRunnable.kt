package app.camera2

import com.bumptech.glide.e_2
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity

/**
 * A delayed job on the Pro activity. Kind 15 asks the account server for the account details
 * again, for the same instantiating fragment.
 */
class ActivityRunnable(
    val activity: WolframAlphaProActivity,
    val kind: Int,
    val fragmentName: String,
) : Runnable {
    override fun run() {
        when (kind) {
            15 -> e_2.a(activity, fragmentName)
        }
    }
}
