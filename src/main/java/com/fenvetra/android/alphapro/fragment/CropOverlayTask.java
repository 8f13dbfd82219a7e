package com.fenvetra.android.alphapro.fragment;

import android.view.View;

import com.yalantis.ucrop.view.UCropView;

import kotlin.text.Regex;

/**
 * Runs one of two crop-view updates, chosen by kind.
 */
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
                // regex is read here but not used further in this branch.
                Regex regex = MathPhotoInputChildFragment.openBraceRegex;
                UCropView cropView = this.cropView;
                f2.q0_2 children = new f2.q0_2(0, cropView);
                androidx.camera.lifecycle.f_2 filter = new androidx.camera.lifecycle.f_2(1);
                ka.d_2 sequence = new ka.d_2(children, filter, 0);
                ka.c_2 iterator = new ka.c_2(sequence);
                // Removes from cropView each child view that the filtered sequence yields.
                while (iterator.hasNext()) {
                    cropView.removeView((View) iterator.next());
                }
                return;
            default:
                UCropView uCropView = this.cropView;
                // Copies the image's current corners onto the overlay, so the crop outline follows
                // the image.
                uCropView.getOverlayView().setCurrentImageCorners(uCropView.getCropImageView().getCurrentImageCorners());
                return;
        }
    }
}
