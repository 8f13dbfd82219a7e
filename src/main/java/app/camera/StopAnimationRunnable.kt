package app.camera

import com.fenvetra.android.alphapro.view.ProgressButtonWithDots

/**
 * A posted step, chosen by kind. Kind 0: a progress button's press animation has run; while the
 * button still animates (no reset came in between), its listener hears that the animation is
 * complete. The dots go on until the button is reset.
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
        }
    }
}
