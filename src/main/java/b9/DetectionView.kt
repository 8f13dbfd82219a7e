package b9

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

/**
 * Shows the detected math regions (image coordinates) over the crop view, placed by the image
 * matrix they were taken with. A tap inside one hands a copy of that region to onSelect and
 * clears the boxes; setDetections shows them again.
 */
@SuppressLint("ViewConstructor")
class DetectionView(
    context: Context,
    private val imageMatrix: Matrix,
    private var detections: MutableList<RectF>,
    private val onSelect: (RectF) -> Unit
) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = Color.rgb(255, 140, 0)
    }

    fun setDetections(detections: List<RectF>) {
        this.detections = detections.toMutableList()
        invalidate()
    }

    private fun onScreen(rect: RectF): RectF = RectF().also { imageMatrix.mapRect(it, rect) }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (rect in detections) {
            canvas.drawRect(onScreen(rect), paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            return detections.any { onScreen(it).contains(event.x, event.y) }
        }
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val picked = detections.firstOrNull { onScreen(it).contains(event.x, event.y) } ?: return false
            setDetections(emptyList())
            onSelect(RectF(picked))
            return true
        }
        return true
    }
}
