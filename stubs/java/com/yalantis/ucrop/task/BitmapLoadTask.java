/* uCrop replacement (uCrop isn't served): decodes a local image file no larger than asked, turned
 * upright by its EXIF orientation, and hands it to the callback on the main thread. */
package com.yalantis.ucrop.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.exifinterface.media.ExifInterface;

import com.yalantis.ucrop.callback.BitmapLoadCallback;
import com.yalantis.ucrop.model.ExifInfo;

import java.io.IOException;

/**
 * Unlike uCrop's task, this one ignores the context and copiedInput and reads only the local file
 * path of the input uri, with no copying or downloading. It handles only the three plain
 * rotations: a mirrored EXIF orientation gives 0 degrees and translation 1, so such an image is
 * neither flipped nor turned.
 */
public class BitmapLoadTask extends AsyncTask<Void, Void, Object> {

    private final Context mContext;
    private final Uri mInputUri;
    private final Uri mOutputUri;
    private final int mRequiredWidth;
    private final int mRequiredHeight;
    private final BitmapLoadCallback mBitmapLoadCallback;
    private ExifInfo mExifInfo;

    /** copiedInput: the input was already copied to a local file by the caller. */
    public BitmapLoadTask(Context context, Uri inputUri, Uri outputUri, int requiredWidth, int requiredHeight,
                          BitmapLoadCallback loadCallback, boolean copiedInput) {
        mContext = context;
        mInputUri = inputUri;
        mOutputUri = outputUri;
        mRequiredWidth = requiredWidth;
        mRequiredHeight = requiredHeight;
        mBitmapLoadCallback = loadCallback;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            String path = mInputUri.getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (options.outWidth / options.inSampleSize > mRequiredWidth
                    || options.outHeight / options.inSampleSize > mRequiredHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return new IllegalArgumentException("Bitmap could not be decoded from the Uri: [" + mInputUri + "]");
            }
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            mExifInfo = new ExifInfo(orientation, degrees, 1);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Bitmap) {
            mBitmapLoadCallback.onBitmapLoaded((Bitmap) result, mExifInfo, mInputUri.getPath(),
                    mOutputUri == null ? null : mOutputUri.getPath());
        } else {
            mBitmapLoadCallback.onFailure((Exception) result);
        }
    }
}
