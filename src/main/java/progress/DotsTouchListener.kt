package progress

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import app.camera.StopAnimationRunnable
import com.fenvetra.android.alphapro.view.ProgressButtonWithDots

/**
 * Starts a progress button's dots when it is tapped: the label goes, the dots animate, and after
 * one round of the dots (600 ms) the button's listener is told. Taps while it animates are
 * ignored.
 */
class DotsTouchListener(val button: ProgressButtonWithDots, val context: Context) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP && !button.isAnimating && button.isEnabled) {
            button.isAnimating = true
            button.animationStartTime = System.currentTimeMillis()
            button.text = ""
            val stop = StopAnimationRunnable(0, button)
            button.stopAnimationRunnable = stop
            button.postDelayed(stop, 600L)
            button.postInvalidateOnAnimation()
        }
        return true
    }
}
