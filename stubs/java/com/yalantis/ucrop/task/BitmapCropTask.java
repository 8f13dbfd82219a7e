/* uCrop replacement (uCrop isn't served): cuts the crop rectangle out of the shown bitmap (in
 * bitmap pixels: screen rectangle minus image offset, over the scale), turned by the image's angle,
 * writes it to the output path and reports it on the main thread. */
package com.yalantis.ucrop.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;

import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.model.CropParameters;
import com.yalantis.ucrop.model.ImageState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unlike uCrop's task, this one ignores the context and the maximum result size, so the crop is
 * never scaled down, and it copies no EXIF data to the output file.
 */
public class BitmapCropTask extends AsyncTask<Void, Void, Throwable> {

    private Bitmap mViewBitmap;
    private final RectF mCropRect;
    private final RectF mCurrentImageRect;
    private final float mCurrentScale;
    private final float mCurrentAngle;
    private final CropParameters mCropParameters;
    private final BitmapCropCallback mCropCallback;
    private int mCroppedImageWidth, mCroppedImageHeight, cropOffsetX, cropOffsetY;

    public BitmapCropTask(Context context, Bitmap viewBitmap, ImageState imageState, CropParameters cropParameters,
                          BitmapCropCallback cropCallback) {
        mViewBitmap = viewBitmap;
        mCropRect = imageState.getCropRect();
        mCurrentImageRect = imageState.getCurrentImageRect();
        mCurrentScale = imageState.getCurrentScale();
        mCurrentAngle = imageState.getCurrentAngle();
        mCropParameters = cropParameters;
        mCropCallback = cropCallback;
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        if (mViewBitmap == null) {
            return new NullPointerException("ViewBitmap is null");
        } else if (mViewBitmap.isRecycled()) {
            return new NullPointerException("ViewBitmap is recycled");
        } else if (mCurrentImageRect.isEmpty()) {
            return new NullPointerException("CurrentImageRect is empty");
        }
        try {
            Bitmap source = mViewBitmap;
            if (mCurrentAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(mCurrentAngle, source.getWidth() / 2f, source.getHeight() / 2f);
                source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            }
            cropOffsetX = Math.max(0, Math.round((mCropRect.left - mCurrentImageRect.left) / mCurrentScale));
            cropOffsetY = Math.max(0, Math.round((mCropRect.top - mCurrentImageRect.top) / mCurrentScale));
            mCroppedImageWidth = Math.min(source.getWidth() - cropOffsetX, Math.round(mCropRect.width() / mCurrentScale));
            mCroppedImageHeight = Math.min(source.getHeight() - cropOffsetY, Math.round(mCropRect.height() / mCurrentScale));
            if (mCroppedImageWidth <= 0 || mCroppedImageHeight <= 0) {
                return new IllegalArgumentException("Crop rectangle lies outside the image");
            }
            Bitmap cropped = Bitmap.createBitmap(source, cropOffsetX, cropOffsetY, mCroppedImageWidth, mCroppedImageHeight);
            try (OutputStream out = new FileOutputStream(new File(mCropParameters.getImageOutputPath()))) {
                // Quality is fixed at 90 here, where uCrop takes it from the crop parameters.
                cropped.compress(mCropParameters.getCompressFormat(), 90, out);
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Throwable t) {
        // uCrop skips the callback when it is null; this stub calls it unchecked.
        if (t == null) {
            Uri uri = Uri.fromFile(new File(mCropParameters.getImageOutputPath()));
            mCropCallback.onBitmapCropped(uri, cropOffsetX, cropOffsetY, mCroppedImageWidth, mCroppedImageHeight);
        } else {
            mCropCallback.onCropFailure(t);
        }
    }
}
