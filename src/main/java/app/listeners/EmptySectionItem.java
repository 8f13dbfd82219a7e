/*
 * An empty list row whose only job is to take up height pixels. The adapter inflates the
 * empty-section layout, createViewHolder keeps its root in the holder, and each bind writes height
 * into the root's RecyclerView layout params. Any two instances are equal and share one hash code.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public final class EmptySectionItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<EmptySectionViewHolder> {
    /**
     * Read on every bind, so a new value shows only after the row is rebound; 0 gives a row with
     * no height.
     */
    public int height = 0;

    @Override
    public int hashCode() {
        return -156275048;
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof EmptySectionItem;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.step_by_step_solution_empty_section_item_view;
    }

    @Override
    public EmptySectionViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        EmptySectionViewHolder viewHolder = new EmptySectionViewHolder(view, adapter, false);
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        viewHolder.rootView = view;
        return viewHolder;
    }

    /**
     * The root's layout params must be RecyclerView.LayoutParams, or the cast throws
     * ClassCastException.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, EmptySectionViewHolder flexibleViewHolder, int position, List payloads) {
        ((RecyclerView.LayoutParams) ((EmptySectionViewHolder) flexibleViewHolder).rootView.getLayoutParams()).height = height;
    }
}
