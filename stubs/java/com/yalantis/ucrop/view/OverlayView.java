/* uCrop replacement (uCrop isn't served): dims the image outside the crop rectangle and draws its
 * frame. */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yalantis.ucrop.callback.OverlayViewChangeListener;

/**
 * Unlike uCrop's view, this stub has no touch handling, so freestyle mode is only stored, and it
 * has no target-ratio setter; the crop rectangle changes only through the object that
 * getCropViewRect returns.
 */
public class OverlayView extends View {

    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;
    public static final int FREESTYLE_CROP_MODE_ENABLE = 1;

    private final RectF mCropViewRect = new RectF();
    private float[] mCurrentImageCorners;
    private int mFreestyleCropMode = FREESTYLE_CROP_MODE_DISABLE;
    private boolean mCircleDimmedLayer, mShowCropFrame = true, mShowCropGrid = true, mLayoutChanged;
    private int mDimmedColor = 0x8c000000;
    private final Paint mCropFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OverlayViewChangeListener mCallback;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCropFramePaint.setStyle(Paint.Style.STROKE);
        mCropFramePaint.setStrokeWidth(2);
        mCropFramePaint.setColor(0xffffffff);
    }

    public RectF getCropViewRect() { return mCropViewRect; }
    public int getFreestyleCropMode() { return mFreestyleCropMode; }
    public void setFreestyleCropMode(int mode) { mFreestyleCropMode = mode; postInvalidate(); }
    public void setCircleDimmedLayer(boolean circleDimmedLayer) { mCircleDimmedLayer = circleDimmedLayer; }
    public void setShowCropFrame(boolean showCropFrame) { mShowCropFrame = showCropFrame; }
    public void setShowCropGrid(boolean showCropGrid) { mShowCropGrid = showCropGrid; }
    public void setDimmedColor(int dimmedColor) { mDimmedColor = dimmedColor; }
    public void setCropFrameColor(int color) { mCropFramePaint.setColor(color); }
    public void setCropFrameStrokeWidth(int width) { mCropFramePaint.setStrokeWidth(width); }
    public void setOverlayViewChangeListener(OverlayViewChangeListener callback) { mCallback = callback; }
    /** The crop rectangle is being set from outside: at the next layout it is drawn and handed on. */
    public void setLayoutChanged(boolean layoutChanged) { mLayoutChanged = layoutChanged; requestLayout(); }
    public void setCurrentImageCorners(float[] corners) { mCurrentImageCorners = corners; postInvalidate(); }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mLayoutChanged) {
            mLayoutChanged = false;
            if (mCallback != null) {
                mCallback.onCropRectUpdated(mCropViewRect);
            }
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        Path outside = new Path();
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        if (mCircleDimmedLayer) {
            outside.addCircle(mCropViewRect.centerX(), mCropViewRect.centerY(),
                    Math.min(mCropViewRect.width(), mCropViewRect.height()) / 2, Path.Direction.CW);
        } else {
            outside.addRect(mCropViewRect, Path.Direction.CW);
        }
        mDimmedPaint.setColor(mDimmedColor);
        canvas.drawPath(outside, mDimmedPaint);
        canvas.restore();
        if (mShowCropFrame) {
            canvas.drawRect(mCropViewRect, mCropFramePaint);
        }
        // uCrop draws row and column grid lines (two of each by default, at the thirds) with a
        // separate grid paint; this stub draws one of each, at the first third, with the frame
        // paint.
        if (mShowCropGrid) {
            canvas.drawLine(mCropViewRect.left + mCropViewRect.width() / 3, mCropViewRect.top,
                    mCropViewRect.left + mCropViewRect.width() / 3, mCropViewRect.bottom, mCropFramePaint);
            canvas.drawLine(mCropViewRect.left, mCropViewRect.top + mCropViewRect.height() / 3,
                    mCropViewRect.right, mCropViewRect.top + mCropViewRect.height() / 3, mCropFramePaint);
        }
    }
}
