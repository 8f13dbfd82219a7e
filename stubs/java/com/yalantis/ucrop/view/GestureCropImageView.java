/* uCrop replacement (uCrop isn't served): the crop image view's gestures (pinch to scale, drag,
 * double tap to zoom). FreeHandCropView handles the touches itself. */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.yalantis.ucrop.util.RotationGestureDetector;

/**
 * Unlike uCrop's view, this stub overrides no touch handling, so its detectors act only on events
 * fed to them from outside, and it has no rotation listener.
 */
public class GestureCropImageView extends CropImageView {

    public ScaleGestureDetector mScaleDetector;
    public RotationGestureDetector mRotateDetector;
    public GestureDetector mGestureDetector;
    public float mMidPntX, mMidPntY;
    public boolean mIsRotateEnabled = true, mIsScaleEnabled = true, mIsGestureEnabled = true;
    public int mDoubleTapScaleSteps = 5;
    /** While set, touches are consumed without drawing. */
    public boolean mConsumeTouches;
    /** While set, the outline being drawn is dropped. */
    public boolean mDropOutline;

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(getContext(), new GestureListener(), null, true);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mRotateDetector = new RotationGestureDetector();
    }

    public boolean isScaleEnabled() { return mIsScaleEnabled; }
    public void setScaleEnabled(boolean scaleEnabled) { mIsScaleEnabled = scaleEnabled; }
    public boolean isRotateEnabled() { return mIsRotateEnabled; }
    public void setRotateEnabled(boolean rotateEnabled) { mIsRotateEnabled = rotateEnabled; }
    public boolean isGestureEnabled() { return mIsGestureEnabled; }
    public void setGestureEnabled(boolean gestureEnabled) { mIsGestureEnabled = gestureEnabled; }

    protected float getDoubleTapTargetScale() {
        return getCurrentScale() * (float) Math.pow(getMaxScale() / getMinScale(), 1.0f / mDoubleTapScaleSteps);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            postScale(detector.getScaleFactor(), mMidPntX, mMidPntY);
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // uCrop animates this zoom; here it happens at once.
            zoomInImage(getDoubleTapTargetScale(), e.getX(), e.getY());
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            postTranslate(-distanceX, -distanceY);
            return true;
        }
    }
}
