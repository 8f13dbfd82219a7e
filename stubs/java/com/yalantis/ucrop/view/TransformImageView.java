/* uCrop replacement (uCrop isn't served): an ImageView whose image is placed by a matrix; it keeps
 * the image's corners on screen and tells a listener about loading, scaling and rotating. */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.yalantis.ucrop.model.ExifInfo;
import com.yalantis.ucrop.util.BitmapLoadUtils;
import com.yalantis.ucrop.util.RectUtils;

/**
 * Unlike uCrop's view, this stub has no method that loads an image from a uri and none that
 * rotates it. The image comes in through setImageBitmap, and nothing here sets the path, uri, EXIF
 * or decoded fields.
 */
public class TransformImageView extends AppCompatImageView {

    protected final float[] mCurrentImageCorners = new float[8];
    protected final float[] mCurrentImageCenter = new float[2];
    public final float[] mMatrixValues = new float[9];
    public Matrix mCurrentImageMatrix = new Matrix();
    protected int mThisWidth, mThisHeight;
    public TransformImageListener mTransformImageListener;
    protected float[] mInitialImageCorners;
    protected float[] mInitialImageCenter;
    public boolean mBitmapDecoded = false;
    protected boolean mBitmapLaidOut = false;
    private int mMaxBitmapSize = 0;
    public String mImageInputPath, mImageOutputPath;
    public Uri mImageInputUri, mImageOutputUri;
    public ExifInfo mExifInfo;

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        mTransformImageListener = transformImageListener;
    }

    public int getMaxBitmapSize() {
        if (mMaxBitmapSize <= 0) {
            mMaxBitmapSize = BitmapLoadUtils.calculateMaxBitmapSize(getContext());
        }
        return mMaxBitmapSize;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    public String getImageInputPath() { return mImageInputPath; }
    public String getImageOutputPath() { return mImageOutputPath; }
    public Uri getImageInputUri() { return mImageInputUri; }
    public Uri getImageOutputUri() { return mImageOutputUri; }
    public ExifInfo getExifInfo() { return mExifInfo; }

    public float getCurrentScale() {
        return getMatrixScale(mCurrentImageMatrix);
    }

    public float getMatrixScale(Matrix matrix) {
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2)
                + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
    }

    public float getCurrentAngle() {
        return getMatrixAngle(mCurrentImageMatrix);
    }

    public float getMatrixAngle(Matrix matrix) {
        return (float) -(Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X),
                getMatrixValue(matrix, Matrix.MSCALE_X)) * (180 / Math.PI));
    }

    protected float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[valueIndex];
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        if (matrix != mCurrentImageMatrix) { // the callers mostly hand this matrix back: nothing to copy
            mCurrentImageMatrix.set(matrix);
        }
        updateCurrentImagePoints();
    }

    public float[] getCurrentImageCorners() {
        return mCurrentImageCorners;
    }

    public Bitmap getViewBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public void postTranslate(float deltaX, float deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            mCurrentImageMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(mCurrentImageMatrix);
        }
    }

    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 0) {
            mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(mCurrentImageMatrix);
            if (mTransformImageListener != null) {
                mTransformImageListener.onScale(getMatrixScale(mCurrentImageMatrix));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || (mBitmapDecoded && !mBitmapLaidOut)) {
            mThisWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            mThisHeight = getHeight() - getPaddingBottom() - getPaddingTop();
            onImageLaidOut();
        }
    }

    /** The image's own corners are taken as the start; the listener hears that loading is done. */
    protected void onImageLaidOut() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF initialImageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mInitialImageCorners = RectUtils.getCornersFromRect(initialImageRect);
        mInitialImageCenter = RectUtils.getCenterFromRect(initialImageRect);
        mBitmapLaidOut = true;
        if (mTransformImageListener != null) {
            mTransformImageListener.onLoadComplete();
        }
    }

    private void updateCurrentImagePoints() {
        if (mInitialImageCorners == null) {
            return;
        }
        mCurrentImageMatrix.mapPoints(mCurrentImageCorners, mInitialImageCorners);
        mCurrentImageMatrix.mapPoints(mCurrentImageCenter, mInitialImageCenter);
    }
}
