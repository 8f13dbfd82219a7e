/*
 * Receives a loaded, possibly null Bitmap and its target ImageView.
 */
package app.async;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadCallback {
    void onImageLoaded(Bitmap bitmap, ImageView imageView);
}
