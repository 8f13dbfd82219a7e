/*
 * Draws three pulsing square dots centered on the button while isAnimating is set, and resetState
 * returns the button to its idle label and background. Each onDraw works out every dot's size and
 * opacity from the wall-clock time since animationStartTime, so a frame shows the animation as of
 * the moment it is drawn. Touches go to a DotsTouchListener attached in init, and resetState
 * cancels stopAnimationRunnable on the main-looper handler.
 */
package com.fenvetra.android.alphapro.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatButton
import app.camera.StopAnimationRunnable
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import progress.AnimationCompleteListener
import progress.DotsTouchListener

@SuppressLint("ClickableViewAccessibility")
class ProgressButtonWithDots(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    companion object {
        const val INITIAL_STATE = 0
    }

    private val dotPaint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    /**
     * Wall-clock milliseconds from which onDraw measures each dot's phase; set it together with
     * isAnimating, or the first frame lands at an arbitrary point of the cycle.
     */
    var animationStartTime = 0L
    var isAnimating = false

    /**
     * Each dot pulses over a 2000 ms cycle and starts 200 ms after the one before; sizes are raw
     * pixels, so the row is 3*28 + 2*30 = 144 px wide on any density.
     */
    private val animationDuration = 2000L
    private val dotDelay = 200L
    private val dotCount = 3
    private val dotSize = 28f
    private val dotSpacing = 30f

    private val handler = Handler(Looper.getMainLooper())

    private val interpolator = AccelerateDecelerateInterpolator()

    var stopAnimationRunnable: StopAnimationRunnable? = null

    var animationCompleteListener: AnimationCompleteListener? = null

    init {
        setOnTouchListener(DotsTouchListener(this, context))
    }

    fun resetState() {
        isAnimating = false
        stopAnimationRunnable?.let {
            handler.removeCallbacks(it)
        }

        text = WolframAlphaProApplication.instance.getLocalizedString(context, R.string.use)
        background = context.getDrawable(R.drawable.math_photo_input_child_use_button_background_drawable)

        // One more frame with isAnimating false erases the dots.
        postInvalidateOnAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isAnimating) {
            val viewWidth = width.toFloat()
            val viewHeight = height.toFloat()
            val totalWidth = (dotCount * dotSize) + ((dotCount - 1) * dotSpacing)
            // Centers the row: a 300 px wide button gives startX = (300 - 144) / 2 = 78.
            var startX = (viewWidth - totalWidth) / 2f
            val startY = viewHeight / 2f

            val currentTime = System.currentTimeMillis()
            val elapsedTime = currentTime - animationStartTime

            for (dotIndex in 0 until dotCount) {
                val delay = dotIndex * dotDelay
                // A dot whose delay has not yet passed stays at phase 0, its smallest size.
                val adjustedTime = if (elapsedTime < delay) 0L else elapsedTime - delay
                // Phase in [0, 1); e.g. at 2500 ms dot 1 has 2300 % 2000 = 300 ms, so 0.15.
                val cyclePosition = (adjustedTime % animationDuration).toFloat() / animationDuration

                val easedValue = interpolator.getInterpolation(cyclePosition)

                // Scale rises from 0.5 at eased 0 to 1.0 at eased 0.5 and falls back to 0.5, so
                // each dot spans 14 to 28 px and, below, alpha 127 to 255.
                val scaleFactor = if (easedValue <= 0.5f) {
                    (0.5f + (easedValue * 2 * 0.5f))
                } else {
                    (1.0f - ((easedValue - 0.5f) * 2 * 0.5f))
                }

                val adjustedSize = dotSize * scaleFactor
                // Centers the shrunken dot in its fixed 28 px slot so the spacing stays even.
                val topLeftX = startX + (dotSize - adjustedSize) / 2f
                val topLeftY = startY - (adjustedSize / 2f)

                dotPaint.alpha = (255 * scaleFactor).toInt()
                canvas.drawRect(topLeftX, topLeftY, topLeftX + adjustedSize, topLeftY + adjustedSize, dotPaint)

                startX += dotSize + dotSpacing
            }
        }
    }

    fun setOnAnimationCompleteListener(onAnimationCompleteListener: AnimationCompleteListener) {
        animationCompleteListener = onAnimationCompleteListener
    }
}
