/* uCrop replacement (uCrop isn't served): zooms a crop image view from oldScale by deltaScale
 * around (destX, destY), at once. */
package crop;

import com.yalantis.ucrop.view.CropImageView;

public class ZoomRunnable implements Runnable {
    private final CropImageView mCropImageView;
    private final float mOldScale;
    private final float mDeltaScale;
    private final float mDestX;
    private final float mDestY;

    public ZoomRunnable(CropImageView cropImageView, float oldScale, float deltaScale, float destX, float destY) {
        mCropImageView = cropImageView;
        mOldScale = oldScale;
        mDeltaScale = deltaScale;
        mDestX = destX;
        mDestY = destY;
    }

    @Override
    public void run() {
        mCropImageView.zoomInImage(mOldScale + mDeltaScale, mDestX, mDestY);
    }
}
