package com.yalantis.ucrop.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.fragment.MathPhotoInputChildFragment
import crop.FreeHandCropViewCallback
import g9.d_2
import h9.f_2
import kotlin.math.roundToInt

/**
 * Traces a freehand outline over the image and also applies two-finger rotation. When the finger
 * lifts, the outline's bounding box in image coordinates is passed to zoomToSelection.
 */
class FreeHandCropView(context: Context, attrs: AttributeSet) : f_2(context, attrs) {

    var path: Path? = null

    private var points: ArrayList<Point> = ArrayList()

    private var rawPoints: ArrayList<Point> = ArrayList()

    private val paint: Paint

    private lateinit var callback: FreeHandCropViewCallback

    private var allowCropping = true

    init {
        G0 = false
        H0 = false
        I0 = true
        J0 = true
        K0 = true
        Q0 = 5
        allowCropping = true
        setFocusable(true)
        setFocusableInTouchMode(true)

        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 10f
            color = context.getColor(R.color.ucrop_color_global_orange)
            strokeJoin = Paint.Join.MITER
            strokeCap = Paint.Cap.BUTT
        }
    }

    override public fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!allowCropping) return

        // The path is rebuilt from points on every draw and kept in the path property.
        path = Path()

        var isFirstPoint = true
        var index = 0

        // Points are taken two at a time: the current one is the quadTo control point and the next
        // one is its end point. An unpaired last point is joined with lineTo.
        while (index < points.size) {
            val currentPoint = points[index]

            if (isFirstPoint) {
                path!!.moveTo(currentPoint.x.toFloat(), currentPoint.y.toFloat())
                isFirstPoint = false
            } else {
                if (index < points.size - 1) {
                    val nextPoint = points[index + 1]
                    path!!.quadTo(currentPoint.x.toFloat(), currentPoint.y.toFloat(), nextPoint.x.toFloat(), nextPoint.y.toFloat())
                } else {
                    path!!.lineTo(currentPoint.x.toFloat(), currentPoint.y.toFloat())
                }
            }
            index += 2
        }
        if (points.size > 0) {
            canvas.drawPath(path!!, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A new touch cancels the z0 and A0 callbacks posted on this view.
        if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            removeCallbacks(z0)
            removeCallbacks(A0)
        }
        // With two or more pointers, O0 and P0 hold the midpoint of the first two. The rotation
        // below uses that midpoint as its pivot.
        if (event.getPointerCount() > 1) {
            O0 = (event.getX(0) + event.getX(1)) / 2
            P0 = (event.getY(0) + event.getY(1)) / 2
        }
        if (K0) {
            N0.onTouchEvent(event)
        }
        if (J0) {
            L0.onTouchEvent(event)
        }
        if (I0) {
            // Two-finger rotation: rotate the image around the gesture midpoint
            val detector: d_2 = M0
            // As used below, c and d hold the first pointer's last position and a and b the
            // second's. e and f hold their pointer indices, set to -1 when lifted. g is the last
            // angle step, and h means the next move only records positions.
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    detector.c = event.x
                    detector.d = event.y
                    detector.e = event.findPointerIndex(event.getPointerId(0))
                    detector.g = 0.0f
                    detector.h = true
                }
                MotionEvent.ACTION_UP -> {
                    detector.e = -1
                }
                MotionEvent.ACTION_MOVE -> {
                    if (detector.e != -1 && detector.f != -1 && event.pointerCount > detector.f) {
                        val firstX = event.getX(detector.e)
                        val firstY = event.getY(detector.e)
                        val secondX = event.getX(detector.f)
                        val secondY = event.getY(detector.f)
                        // The first move after a pointer goes down produces no rotation, so the
                        // gesture cannot jump by an angle measured from stale positions.
                        if (detector.h) {
                            detector.g = 0.0f
                            detector.h = false
                        } else {
                            val previousAngle = Math.toDegrees(
                                Math.atan2((detector.b - detector.d).toDouble(), (detector.a - detector.c).toDouble()).toFloat().toDouble()
                            ).toFloat()
                            // This is the change in angle of the line through both pointers. It is
                            // wrapped into -180..180 so crossing the atan2 boundary gives a small
                            // step: going from 170 to -170 yields +20, not -340.
                            val angle = Math.toDegrees(
                                Math.atan2((secondY - firstY).toDouble(), (secondX - firstX).toDouble()).toFloat().toDouble()
                            ).toFloat() % 360.0f - previousAngle % 360.0f
                            detector.g = angle
                            if (angle < -180.0f) {
                                detector.g = angle + 360.0f
                            } else if (angle > 180.0f) {
                                detector.g = angle - 360.0f
                            }
                        }
                        val rotatedView = detector.i.X as f_2
                        val deltaAngle = detector.g
                        val pivotX = rotatedView.O0
                        val pivotY = rotatedView.P0
                        val currentMatrix = rotatedView.f0
                        if (deltaAngle != 0.0f) {
                            currentMatrix.postRotate(deltaAngle, pivotX, pivotY)
                            rotatedView.setImageMatrix(currentMatrix)
                            val transformListener = rotatedView.i0
                            if (transformListener != null) {
                                val matrixValues = rotatedView.e0
                                currentMatrix.getValues(matrixValues)
                                val skewY = matrixValues[1].toDouble()
                                currentMatrix.getValues(matrixValues)
                                // Reports the matrix's total rotation as -atan2(values[1],
                                // values[0]). The factor converts radians to degrees.
                                transformListener.c((-(Math.atan2(skewY, matrixValues[0].toDouble()) * 57.29577951308232)).toFloat())
                            }
                        }
                        // The current positions become the baseline for the next move.
                        detector.a = secondX
                        detector.b = secondY
                        detector.c = firstX
                        detector.d = firstY
                    }
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    detector.a = event.x
                    detector.b = event.y
                    detector.f = event.findPointerIndex(event.getPointerId(event.actionIndex))
                    detector.g = 0.0f
                    detector.h = true
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    detector.f = -1
                }
            }
        }
        // On every lift, setImageToWrapCropBounds(true) runs regardless of the flags below.
        if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            setImageToWrapCropBounds(true)
        }
        // While G0 is set, touches are consumed and no outline points are recorded.
        if (G0) {
            return true
        }
        // While H0 is set, the outline is discarded. H0 clears itself on the next ACTION_UP, so
        // only the current gesture is skipped.
        if (H0 == true) {
            points.clear()
            rawPoints.clear()
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                H0 = false
            }
            return true
        }
        if (!allowCropping) return true;

        var point = Point()
        point.x = event.x.toInt()
        point.y = event.y.toInt()
        val imageBounds = calculateImageBounds(this)
        // Only points inside the displayed image are kept. A point equal to the previous one is
        // dropped, so a still finger adds no duplicates. rawPoints stays index-aligned with
        // points, but in screen coordinates.
        if (imageBounds.contains(point.x.toFloat(), point.y.toFloat())) {
            if (points.size == 0 || points.get(points.size - 1) != point) {
                points.add(point)
                var pointScreen = Point()
                pointScreen.x = event.rawX.toInt()
                pointScreen.y = event.rawY.toInt()
                rawPoints.add(pointScreen)
            }
        }
        invalidate()

        if (points.size != 0 && event.action == MotionEvent.ACTION_UP) {
            // callback must be a MathPhotoInputChildFragment with a non-null binding; otherwise
            // the cast or the !! throws.
            var freeHandFragment = callback as MathPhotoInputChildFragment
            val binding = freeHandFragment.binding

            val cropImageView = (binding!!.ucropView as UCropView).cropImageView

            // Bounding box of the drawn outline in image coordinates
            val inverseMatrix = Matrix()
            // The inverse image matrix maps view coordinates back to image coordinates.
            cropImageView.imageMatrix.invert(inverseMatrix)
            val pointCount = cropImageView.points.size
            var left = 0.0f
            var top = 0.0f
            var right = 0.0f
            var bottom = 0.0f
            for (i in 0 until pointCount) {
                val mapped = floatArrayOf(cropImageView.points[i].x.toFloat(), cropImageView.points[i].y.toFloat())
                inverseMatrix.mapPoints(mapped)
                // The first point seeds all four edges so the box is not anchored at the origin.
                if (i == 0) {
                    left = mapped[0]
                    top = mapped[1]
                    right = left
                    bottom = top
                }
                val mappedX = mapped[0]
                if (mappedX <= left) {
                    left = mappedX
                } else if (mappedX > right) {
                    right = mappedX
                }
                val mappedY = mapped[1]
                if (mappedY <= top) {
                    top = mappedY
                } else if (mappedY > bottom) {
                    bottom = mappedY
                }
            }

            freeHandFragment.zoomToSelection(RectF(left, top, right, bottom))
        }

        return true
    }

    fun setAllowCropping(allowCropping: Boolean) {
        this.allowCropping = allowCropping
    }

    fun setCallback(freeHandCropViewCallback: FreeHandCropViewCallback) {
        callback = freeHandCropViewCallback
    }

    companion object {
        @JvmStatic
        fun calculateImageBounds(imageView: FreeHandCropView): RectF {
            val mBitmapRect = RectF()
            val currentImageMatrix = imageView.imageMatrix
            if (imageView.drawable == null) {
                return mBitmapRect
            }
            val matrixValues = FloatArray(9) { 0f }
            currentImageMatrix.getValues(matrixValues)
            val currentScaleX = matrixValues[Matrix.MSCALE_X]
            val currentScaleY = matrixValues[Matrix.MSCALE_Y]
            val drawableIntrinsicWidth: Int = imageView.drawable.intrinsicWidth
            val drawableIntrinsicHeight: Int = imageView.drawable.intrinsicHeight
            val drawableDisplayWidth: Int = (drawableIntrinsicWidth * currentScaleX).roundToInt()
            val drawableDisplayHeight: Int = (drawableIntrinsicHeight * currentScaleY).roundToInt()
            val imageViewWidth = imageView.width
            val imageViewHeight = imageView.height
            val left = (imageViewWidth - drawableDisplayWidth) / 2f
            val top = (imageViewHeight - drawableDisplayHeight) / 2f
            mBitmapRect.top = top
            mBitmapRect.left = left
            mBitmapRect.bottom = top + drawableDisplayHeight
            mBitmapRect.right = left + drawableDisplayWidth
            return mBitmapRect
        }
    }
}
