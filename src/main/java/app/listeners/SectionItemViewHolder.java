/*
 * Caches the step title, the show/hide toggle, the plain and subsampling image views and the
 * overlay frame, so SectionItem.bindViewHolder reaches them without lookups;
 * SectionItem.createViewHolder sets all five or throws.
 */
package app.listeners;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class SectionItemViewHolder extends FlexibleViewHolder {
    public AppCompatTextView stepTitle;
    public AppCompatTextView showHideButton;
    public ImageView image;
    public SubsamplingScaleImageView subsamplingImage;
    public FrameLayout imageFrame;

    public SectionItemViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }
}
