/*
 * Extends the gesture crop view so that one touch stream both transforms the image and traces a
 * freehand outline over it. onTouchEvent first feeds the enabled gesture and scale detectors
 * inherited from the base class, then rotates the image matrix itself from changes in the angle
 * between two pointers, then records touch points that fall inside the image into mPoints and
 * mRawPoints, unless mConsumeTouches, mDropOutline or a false isAllowCropping stops it. onDraw
 * redraws the outline from mPoints as curves. When the last finger lifts with points recorded, the
 * bounding box of the points of the fragment's crop view is mapped into drawable coordinates and
 * handed to the fragment given to setCallback, so setCallback must be called first.
 */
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
import com.yalantis.ucrop.util.RotationGestureDetector
import crop.FreeHandCropViewCallback

class FreeHandCropView(context: Context, attrs: AttributeSet?) : GestureCropImageView(context, attrs) {

    var path: Path? = null

    /**
     * Outline points in view coordinates, truncated to whole pixels; onDraw draws from this list.
     */
    var mPoints: ArrayList<Point> = ArrayList()

    var mRawPoints: ArrayList<Point> = ArrayList()

    private val paint: Paint

    private lateinit var callback: FreeHandCropViewCallback

    /**
     * When false, no outline is drawn or recorded, but the image can still be panned, scaled and
     * rotated.
     */
    var isAllowCropping = true

    init {
        // Outline recording starts enabled: touches are neither consumed nor dropped.
        mConsumeTouches = false
        mDropOutline = false
        mIsRotateEnabled = true
        mIsScaleEnabled = true
        mIsGestureEnabled = true
        mDoubleTapScaleSteps = 5
        isAllowCropping = true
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
        if (!isAllowCropping) return

        // The path is rebuilt from the points on every draw and kept in the path property.
        path = Path()

        var isFirstPoint = true
        var index = 0

        // Steps by two: each even-index point after the first becomes a quadratic control point
        // and the point after it the end, so five points p0..p4 give moveTo(p0), quadTo(p2, p3),
        // lineTo(p4).
        while (index < mPoints.size) {
            val currentPoint = mPoints[index]

            if (isFirstPoint) {
                path!!.moveTo(currentPoint.x.toFloat(), currentPoint.y.toFloat())
                isFirstPoint = false
            } else {
                if (index < mPoints.size - 1) {
                    val nextPoint = mPoints[index + 1]
                    path!!.quadTo(currentPoint.x.toFloat(), currentPoint.y.toFloat(), nextPoint.x.toFloat(), nextPoint.y.toFloat())
                } else {
                    path!!.lineTo(currentPoint.x.toFloat(), currentPoint.y.toFloat())
                }
            }
            index += 2
        }
        if (mPoints.size > 0) {
            canvas.drawPath(path!!, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A new touch cancels the wrap and zoom callbacks posted on this view.
        if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mWrapCropBoundsRunnable)
            removeCallbacks(mZoomImageToPositionRunnable)
        }
        // With two or more pointers, mMidPntX and mMidPntY hold the midpoint of the first two. The rotation
        // below uses that midpoint as its pivot.
        if (event.getPointerCount() > 1) {
            mMidPntX = (event.getX(0) + event.getX(1)) / 2
            mMidPntY = (event.getY(0) + event.getY(1)) / 2
        }
        if (mIsGestureEnabled) {
            mGestureDetector.onTouchEvent(event)
        }
        if (mIsScaleEnabled) {
            mScaleDetector.onTouchEvent(event)
        }
        if (mIsRotateEnabled) {
            // Two-finger rotation: rotate the image around the gesture midpoint
            val detector: RotationGestureDetector = mRotateDetector
            // As used below, fX and fY hold the first pointer's last position and sX and sY the
            // second's. mPointerIndex1 and 2 hold their pointer indices, set to -1 when lifted.
            // mAngle is the last angle step, and mIsFirstTouch means the next move only records
            // positions.
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    detector.fX = event.x
                    detector.fY = event.y
                    detector.mPointerIndex1 = event.findPointerIndex(event.getPointerId(0))
                    detector.mAngle = 0.0f
                    detector.mIsFirstTouch = true
                }
                MotionEvent.ACTION_UP -> {
                    detector.mPointerIndex1 = -1
                }
                MotionEvent.ACTION_MOVE -> {
                    // Rotation runs only while both pointers are down and the event still holds
                    // the stored second index.
                    if (detector.mPointerIndex1 != -1 && detector.mPointerIndex2 != -1 && event.pointerCount > detector.mPointerIndex2) {
                        val firstX = event.getX(detector.mPointerIndex1)
                        val firstY = event.getY(detector.mPointerIndex1)
                        val secondX = event.getX(detector.mPointerIndex2)
                        val secondY = event.getY(detector.mPointerIndex2)
                        if (detector.mIsFirstTouch) {
                            detector.mAngle = 0.0f
                            detector.mIsFirstTouch = false
                        } else {
                            // The step is the change in direction of the line from the first
                            // pointer to the second, between the stored positions and the current
                            // ones.
                            val previousAngle = Math.toDegrees(
                                Math.atan2((detector.sY - detector.fY).toDouble(), (detector.sX - detector.fX).toDouble()).toFloat().toDouble()
                            ).toFloat()
                            val angle = Math.toDegrees(
                                Math.atan2((secondY - firstY).toDouble(), (secondX - firstX).toDouble()).toFloat().toDouble()
                            ).toFloat() % 360.0f - previousAngle % 360.0f
                            detector.mAngle = angle
                            // Wraps the step into [-180, 180] so that crossing the atan2 seam does
                            // not spin the image: going from 170° to -170° gives -340, corrected
                            // to +20.
                            if (angle < -180.0f) {
                                detector.mAngle = angle + 360.0f
                            } else if (angle > 180.0f) {
                                detector.mAngle = angle - 360.0f
                            }
                        }
                        val rotatedView = this
                        val deltaAngle = detector.mAngle
                        val pivotX = rotatedView.mMidPntX
                        val pivotY = rotatedView.mMidPntY
                        val currentMatrix = rotatedView.mCurrentImageMatrix
                        // The step is applied after the current matrix, so it turns the image
                        // around the on-screen midpoint whatever the earlier scale or pan.
                        if (deltaAngle != 0.0f) {
                            currentMatrix.postRotate(deltaAngle, pivotX, pivotY)
                            rotatedView.setImageMatrix(currentMatrix)
                            val transformListener = rotatedView.mTransformImageListener
                            if (transformListener != null) {
                                val matrixValues = rotatedView.mMatrixValues
                                currentMatrix.getValues(matrixValues)
                                val skewY = matrixValues[1].toDouble()
                                currentMatrix.getValues(matrixValues)
                                // Index 1 is Matrix.MSKEW_X (-s·sinθ for scale s and rotation θ)
                                // and index 0 is MSCALE_X (s·cosθ), and 57.29577951308232 is
                                // 180/π, so the listener gets the image's total rotation in
                                // degrees, not the step; e.g. after steps adding up to 30° it
                                // reports 30.
                                transformListener.onRotate((-(Math.atan2(skewY, matrixValues[0].toDouble()) * 57.29577951308232)).toFloat())
                            }
                        }
                        // The current positions become the baseline for the next move, so each
                        // move rotates only by its own step.
                        detector.sX = secondX
                        detector.sY = secondY
                        detector.fX = firstX
                        detector.fY = firstY
                    }
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    detector.sX = event.x
                    detector.sY = event.y
                    // The pointer that just went down becomes the second rotation pointer.
                    detector.mPointerIndex2 = event.findPointerIndex(event.getPointerId(event.actionIndex))
                    detector.mAngle = 0.0f
                    detector.mIsFirstTouch = true
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    detector.mPointerIndex2 = -1
                }
            }
        }
        // This runs on every lift, before the early returns below, so
        // setImageToWrapCropBounds(true) is called even when touches are consumed or the outline
        // is dropped.
        if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            setImageToWrapCropBounds(true)
        }
        // While mConsumeTouches is set, touches are consumed and no outline points are recorded.
        if (mConsumeTouches) {
            return true
        }
        // While mDropOutline is set, the outline is discarded. It clears itself on the next ACTION_UP, so
        // only the current gesture is skipped.
        if (mDropOutline == true) {
            mPoints.clear()
            mRawPoints.clear()
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                mDropOutline = false
            }
            return true
        }
        // The detectors and the rotation above have already handled this event; only outline
        // recording is skipped.
        if (!isAllowCropping) return true;

        var point = Point()
        point.x = event.x.toInt()
        point.y = event.y.toInt()
        // Bounds are in view coordinates; with no drawable they are empty, so no point is
        // recorded.
        val imageBounds = calculateImageBounds(this)
        // Only points inside the displayed image are kept. A point equal to the previous one is
        // dropped, so a still finger adds no duplicates. mRawPoints stays index-aligned with
        // mPoints, but in screen coordinates.
        if (imageBounds.contains(point.x.toFloat(), point.y.toFloat())) {
            if (mPoints.size == 0 || mPoints.get(mPoints.size - 1) != point) {
                mPoints.add(point)
                var pointScreen = Point()
                pointScreen.x = event.rawX.toInt()
                pointScreen.y = event.rawY.toInt()
                mRawPoints.add(pointScreen)
            }
        }
        // Redraws so the outline follows the finger.
        invalidate()

        if (mPoints.size != 0 && event.action == MotionEvent.ACTION_UP) {
            // setCallback must have been given a MathPhotoInputChildFragment before this point, or
            // the lateinit read or the cast throws.
            var freeHandFragment = callback as MathPhotoInputChildFragment
            val binding = freeHandFragment.binding

            val cropImageView = binding!!.fragMathPhotoInputChildUcropView.cropImageView

            // Bounding box of the drawn outline in image coordinates
            val inverseMatrix = Matrix()
            // The inverse maps view coordinates back to drawable pixels, so the box does not
            // depend on the current zoom, pan or rotation.
            cropImageView.imageMatrix.invert(inverseMatrix)
            val pointCount = cropImageView.mPoints.size
            var left = 0.0f
            var top = 0.0f
            var right = 0.0f
            var bottom = 0.0f
            for (i in 0 until pointCount) {
                val mapped = floatArrayOf(cropImageView.mPoints[i].x.toFloat(), cropImageView.mPoints[i].y.toFloat())
                inverseMatrix.mapPoints(mapped)
                // The first point seeds all four edges; e.g. mapped points (10,5), (4,8), (12,2)
                // give left 4, top 2, right 12, bottom 8.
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

            // The fragment receives the box in drawable coordinates.
            freeHandFragment.zoomToSelection(RectF(left, top, right, bottom))
        }

        return true
    }

    fun setCallback(freeHandCropViewCallback: FreeHandCropViewCallback) {
        callback = freeHandCropViewCallback
    }

    companion object {
        @JvmStatic
        fun calculateImageBounds(imageView: FreeHandCropView): RectF {
            // Maps the drawable's intrinsic rectangle through the image matrix to get its
            // on-screen box, which under rotation is the axis-aligned box around the turned image;
            // e.g. a 1000x800 drawable scaled by 0.5 and translated by (40, 60) gives (40, 60,
            // 540, 460). With no drawable the result is the empty rectangle at the origin.
            val mBitmapRect = RectF()
            val currentImageMatrix = imageView.imageMatrix
            if (imageView.drawable == null) {
                return mBitmapRect
            }
            val drawableIntrinsicWidth: Int = imageView.drawable.intrinsicWidth
            val drawableIntrinsicHeight: Int = imageView.drawable.intrinsicHeight
            mBitmapRect.set(0f, 0f, drawableIntrinsicWidth.toFloat(), drawableIntrinsicHeight.toFloat())
            currentImageMatrix.mapRect(mBitmapRect)
            return mBitmapRect
        }
    }
}
