/* uCrop replacement (uCrop isn't served): the crop image view with its overlay on top. It stays in
 * src/main/java beside FreeHandCropView, out of the build with it, and joins stubs/java/com/yalantis/ucrop
 * when FreeHandCropView builds. */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout {

    private final FreeHandCropView mGestureCropImageView;
    private final OverlayView mViewOverlay;

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureCropImageView = new FreeHandCropView(context, null);
        mViewOverlay = new OverlayView(context);
        addView(mGestureCropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mViewOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewOverlay.setOverlayViewChangeListener(mGestureCropImageView::setCropRect);
    }

    public FreeHandCropView getCropImageView() {
        return mGestureCropImageView;
    }

    public OverlayView getOverlayView() {
        return mViewOverlay;
    }
}
