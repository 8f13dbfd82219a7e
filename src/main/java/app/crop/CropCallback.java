/*
 * Listener that UCropFragment attaches to its crop image view. When an image finishes loading it
 * fades the fragment's UCropView in, and it ignores rotation and scale updates. The fragment field
 * must hold the owning UCropFragment before a load completes, because onLoadComplete casts it to
 * that type.
 */
package app.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;

import app.transform.ImageTransformListener;

public final class CropCallback implements ImageTransformListener {
    public static final CropCallback NO_OP = new CropCallback();
    /**
     * Typed as Object and set by the UCropFragment constructor; NO_OP leaves it null.
     */
    public Object fragment;

    @Override
    public final void onLoadFailure(Exception error) {
        Bitmap.CompressFormat compressFormat = UCropFragment.OUTPUT_FORMAT;
        new Intent().putExtra("2.2.8.Error", error);
        throw null;
    }

    @Override
    public final void onLoadComplete() {
        ((UCropFragment) this.fragment).ucropView.animate().alpha(1.0f).setDuration(300L).setInterpolator(new AccelerateInterpolator());
    }

    @Override
    public final void onRotate(float angle) {
    }

    @Override
    public final void onScale(float scale) {
    }
}
