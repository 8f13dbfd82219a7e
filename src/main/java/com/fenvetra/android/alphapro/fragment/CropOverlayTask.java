/*
 * Runs one of two jobs on a uCrop view, chosen by kind when the task is built. Kind 0 removes
 * every DetectionView child from the crop view. Any other kind copies the crop image view's
 * current image corners into the overlay view, so the overlay matches where the image is drawn
 * now.
 */
package com.fenvetra.android.alphapro.fragment;

import android.view.View;

import com.yalantis.ucrop.view.UCropView;

import b9.DetectionView;

import kotlin.text.Regex;

public final class CropOverlayTask implements Runnable {
    public final int kind;

    public CropOverlayTask(UCropView uCropView, int i) {
        this.kind = i;
        this.cropView = uCropView;
    }

    public final UCropView cropView;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Regex regex = MathPhotoInputChildFragment.MISMATCHED_BRACE_PAREN_REGEX;
                UCropView cropView = this.cropView;
                // Removes from cropView each detection view among its children (last first, so that
                // removing one skips none).
                for (int i = cropView.getChildCount() - 1; i >= 0; i--) {
                    View child = cropView.getChildAt(i);
                    if (child instanceof DetectionView) {
                        cropView.removeView(child);
                    }
                }
                return;
            default:
                UCropView uCropView = this.cropView;
                // The corners are read when the task runs, so posting it after the image moves or
                // scales picks up the latest position.
                uCropView.getOverlayView().setCurrentImageCorners(uCropView.getCropImageView().getCurrentImageCorners());
                return;
        }
    }
}
