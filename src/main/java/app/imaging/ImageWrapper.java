/*
 * Wraps one input image, either a media Image held in an AdapterHolder or a Bitmap, together with
 * its width, height, rotation and format. Each constructor fills one source field and leaves the
 * other null. checkRotation limits rotation to the four right angles before the field is stored.
 */
package app.imaging;

import app.camera.AdapterHolder;

import android.graphics.Bitmap;
import android.media.Image;

import app.util.Preconditions;

public final class ImageWrapper {
    public volatile Bitmap bitmap;
    public final int format;
    public final int height;
    public volatile AdapterHolder imageHolder;
    public final int rotation;
    public final int width;

    public ImageWrapper(Image image, int width, int height, int rotation) {
        // The bitmap field stays null for instances built this way.
        this.imageHolder = new AdapterHolder(8, image);
        this.width = width;
        this.height = height;
        checkRotation(rotation);
        this.rotation = rotation;
        // 35 is ImageFormat.YUV_420_888
        this.format = 35;
    }

    public ImageWrapper(Bitmap bitmap) {
        // Runs before getWidth so that a null bitmap fails here; imageHolder stays null.
        Preconditions.checkNotNull(bitmap);
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        checkRotation(0);
        this.rotation = 0;
        // -1 marks a bitmap-backed wrapper, as opposed to 35 for the Image constructor.
        this.format = -1;
    }

    public static void checkRotation(int rotation) {
        // Example: 45 or -90 fails, while 270 passes.
        boolean valid = rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270;
        if (!valid) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        }
    }
}
