/*
 * Holds the title view that SectionTitleItem.createViewHolder finds and each bind fills with the
 * item's title.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class SectionTitleViewHolder extends FlexibleViewHolder {
    public AppCompatTextView titleView;

    public SectionTitleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }
}
