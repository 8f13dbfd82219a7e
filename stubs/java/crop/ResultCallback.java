/* uCrop replacement (uCrop isn't served): a crop image view's bitmap-load callback (kind 0): the
 * loaded bitmap becomes the view's image, with its paths and EXIF data; a failure goes to the
 * view's listener. */
package crop;

import android.graphics.Bitmap;

import com.yalantis.ucrop.callback.BitmapLoadCallback;
import com.yalantis.ucrop.model.ExifInfo;
import com.yalantis.ucrop.view.TransformImageView;

public class ResultCallback implements BitmapLoadCallback {
    public final int kind;
    public final TransformImageView view;

    public ResultCallback(int kind, TransformImageView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ExifInfo exifInfo, String imageInputPath, String imageOutputPath) {
        view.mImageInputPath = imageInputPath;
        view.mImageOutputPath = imageOutputPath;
        view.mExifInfo = exifInfo;
        view.mBitmapDecoded = true;
        view.setImageBitmap(bitmap);
    }

    @Override
    public void onFailure(Exception bitmapWorkerException) {
        if (view.mTransformImageListener != null) {
            view.mTransformImageListener.onLoadFailure(bitmapWorkerException);
        }
    }
}
