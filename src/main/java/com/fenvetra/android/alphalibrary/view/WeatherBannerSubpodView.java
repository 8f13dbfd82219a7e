/*
 * View for a banner subpod that shows the banner's image and serves as its own context-menu info.
 * Handlers reached through a long click therefore receive this view with its banner, image and
 * index. bindBanner stores the banner, picks its image, builds the image view through
 * SubpodView.createImageView and attaches long-click listeners to that image view and to this
 * layout.
 */
package com.fenvetra.android.alphalibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.impl.WABannerImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import app.pod.view.PodLongClickListener;

public class WeatherBannerSubpodView extends RelativeLayout implements ContextMenu.ContextMenuInfo {

    public WABannerImpl banner;
    public WAImage bannerImage;
    public int subpodIndex;
    public final WolframAlphaBaseApplication wolframApp;
    public WolframAlphaActivity activity;

    public WeatherBannerSubpodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wolframApp = WolframAlphaBaseApplication.sharedInstance;
        // The context must be a WolframAlphaActivity, or this cast throws ClassCastException.
        activity = (WolframAlphaActivity) context;
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return this;
    }

    private void getBannerSupodViewElements() {
       wolframApp.decodeSplashKey(wolframApp.proAppId);
       // Reset on every bind, so createImageView always receives 1, and the field reads 2 after a
       // bind that found an image.
       subpodIndex = 1;
       bannerImage = null;

        // The last WAImage among the banner elements wins. If there is none, bannerImage stays
        // null.
        for (Visitable elem: banner.c()) {
            if (elem instanceof WAImage) {
                bannerImage = (WAImage)elem;
            }
        }
    }

    public final void bindBanner(WABannerImpl bannerTemp) {
        wolframApp.decodeSplashKey(wolframApp.legacyAppId);
        banner = bannerTemp;

        getBannerSupodViewElements();

        wolframApp.decodeSplashKey(wolframApp.lastQueryText);

        // Without an image no view is created and no long-click listeners are attached. When there
        // is one, the image view's listener gets 0 and the layout's gets 1.
        if (bannerImage != null) {
            View imageView = SubpodView.createImageView(bannerImage, this, subpodIndex);
            if (activity == null) {
                activity = (WolframAlphaActivity) getContext();
            }
            imageView.setOnLongClickListener(new PodLongClickListener(activity, this, 0));
            setOnLongClickListener(new PodLongClickListener(activity, this, 1));
            subpodIndex++;
        }
    }

}
