/* uCrop replacement (uCrop isn't served): keeps the image covering the crop rectangle, within a
 * scale range. */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.yalantis.ucrop.util.RectUtils;

/**
 * Unlike uCrop's view, this stub has no crop-bounds listener and no crop-and-save method, and
 * nothing here sets its two runnables.
 */
public class CropImageView extends TransformImageView {

    public RectF mCropRect = new RectF();
    private float mTargetAspectRatio;
    private float mMaxScaleMultiplier = 10.0f;
    public Runnable mWrapCropBoundsRunnable, mZoomImageToPositionRunnable = null;
    private float mMaxScale, mMinScale;
    public int mMaxResultImageSizeX = 0, mMaxResultImageSizeY = 0;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getMaxScale() { return mMaxScale; }
    public float getMinScale() { return mMinScale; }
    public float getTargetAspectRatio() { return mTargetAspectRatio; }
    public void setTargetAspectRatio(float targetAspectRatio) { mTargetAspectRatio = targetAspectRatio; }
    public float getMaxScaleMultiplier() { return mMaxScaleMultiplier; }
    public void setMaxScaleMultiplier(float maxScaleMultiplier) { mMaxScaleMultiplier = maxScaleMultiplier; }

    /**
     * uCrop's setCropRect also takes the target ratio from the rectangle, recomputes the scale
     * bounds and wraps the image again; this stub only copies the rectangle.
     */
    public void setCropRect(RectF cropRect) {
        mCropRect.set(cropRect);
    }

    /** Scales within [min, max] only. */
    @Override
    public void postScale(float deltaScale, float px, float py) {
        float next = getCurrentScale() * deltaScale;
        if ((deltaScale > 1 && next <= mMaxScale) || (deltaScale < 1 && next >= mMinScale)) {
            super.postScale(deltaScale, px, py);
        }
    }

    public void zoomInImage(float scale, float centerX, float centerY) {
        if (scale <= mMaxScale) {
            postScale(scale / getCurrentScale(), centerX, centerY);
        }
    }

    /** The crop rectangle takes the view's middle at the target ratio (the image's own when 0); the
     * image is scaled to cover it and centred on it. */
    @Override
    protected void onImageLaidOut() {
        super.onImageLaidOut();
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        if (mTargetAspectRatio == 0) {
            mTargetAspectRatio = drawableWidth / drawableHeight;
        }
        int height = (int) (mThisWidth / mTargetAspectRatio);
        if (height > mThisHeight) {
            int width = (int) (mThisHeight * mTargetAspectRatio);
            int halfDiff = (mThisWidth - width) / 2;
            mCropRect.set(getPaddingLeft() + halfDiff, getPaddingTop(), getPaddingLeft() + width + halfDiff, getPaddingTop() + mThisHeight);
        } else {
            int halfDiff = (mThisHeight - height) / 2;
            mCropRect.set(getPaddingLeft(), getPaddingTop() + halfDiff, getPaddingLeft() + mThisWidth, getPaddingTop() + height + halfDiff);
        }
        float widthScale = mCropRect.width() / drawableWidth;
        float heightScale = mCropRect.height() / drawableHeight;
        // uCrop sets its minimum from the smaller cross ratios, so that a turned image can still
        // fit, and uses the cover scale only as the starting scale; here the minimum is the cover
        // scale itself.
        mMinScale = Math.max(widthScale, heightScale);
        mMaxScale = mMinScale * mMaxScaleMultiplier;
        float tw = (mCropRect.width() - drawableWidth * mMinScale) / 2.0f + mCropRect.left;
        float th = (mCropRect.height() - drawableHeight * mMinScale) / 2.0f + mCropRect.top;
        mCurrentImageMatrix.reset();
        mCurrentImageMatrix.postScale(mMinScale, mMinScale);
        mCurrentImageMatrix.postTranslate(tw, th);
        setImageMatrix(mCurrentImageMatrix);
        if (mTransformImageListener != null) {
            mTransformImageListener.onScale(getCurrentScale());
            mTransformImageListener.onRotate(getCurrentAngle());
        }
    }

    /** Moves (and if needed scales) the image so that it covers the crop rectangle again. Done at
     * once, with or without animate. */
    public void setImageToWrapCropBounds(boolean animate) {
        if (!mBitmapLaidOut || mCropRect.isEmpty()) {
            return;
        }
        RectF image = RectUtils.trapToRect(mCurrentImageCorners);
        if (image.width() < mCropRect.width() || image.height() < mCropRect.height()) {
            float scale = Math.max(mCropRect.width() / image.width(), mCropRect.height() / image.height());
            mCurrentImageMatrix.postScale(scale, scale, image.centerX(), image.centerY());
            setImageMatrix(mCurrentImageMatrix);
            image = RectUtils.trapToRect(mCurrentImageCorners);
        }
        float dx = 0, dy = 0;
        if (image.left > mCropRect.left) dx = mCropRect.left - image.left;
        else if (image.right < mCropRect.right) dx = mCropRect.right - image.right;
        if (image.top > mCropRect.top) dy = mCropRect.top - image.top;
        else if (image.bottom < mCropRect.bottom) dy = mCropRect.bottom - image.bottom;
        postTranslate(dx, dy);
    }
}
