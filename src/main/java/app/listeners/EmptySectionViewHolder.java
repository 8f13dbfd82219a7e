package app.listeners;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Holder of the blank step-by-step row; rootView is the row whose height EmptySectionItem sets.
 */
public final class EmptySectionViewHolder extends FlexibleViewHolder {
    public View rootView;

    public EmptySectionViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }
}
