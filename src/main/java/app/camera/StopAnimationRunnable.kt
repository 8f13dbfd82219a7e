package app.camera

import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment
import com.fenvetra.android.alphapro.view.ProgressButtonWithDots

/**
 * A posted step, chosen by kind. Kind 0: a progress button's press animation has run; while the
 * button still animates (no reset came in between), its listener hears that the animation is
 * complete. The dots go on until the button is reset. Kind 9: the main screen's licence answer
 * is in; once unlocked, the query that waited for it runs.
 */
class StopAnimationRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val button = target as ProgressButtonWithDots
                if (button.isAnimating) {
                    button.animationCompleteListener?.onAnimationComplete()
                }
            }
            9 -> {
                val fragment = target as WolframAlphaFragment
                val query = fragment.pendingQuery
                if (fragment.application.isProUnlocked && query != null) {
                    fragment.executeQuery(query, fragment.pendingPodState, fragment.subsequentQuery,
                        false, false, fragment.queryTaskCallback)
                }
            }
        }
    }
}
