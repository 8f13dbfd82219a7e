/*
 * A list row showing one title string: createViewHolder finds the title view in the pod title
 * layout or throws naming its id, and each bind writes title into it.
 */
package app.listeners;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBindings;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public final class SectionTitleItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<SectionTitleViewHolder> {
    public final String title;

    public SectionTitleItem(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object that) {
        // Equality ignores title, so every SectionTitleItem counts as the same item and a new
        // title does not make a different item.
        return that instanceof SectionTitleItem;
    }

    @Override
    public int hashCode() {
        // A fixed value, matching equals, which treats all instances as one.
        return 1008492233;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.step_by_step_solution_section_pod_title_item_view;
    }

    @Override
    public SectionTitleViewHolder createViewHolder(View rootView, FlexibleAdapter adapter) {
        SectionTitleViewHolder viewHolder = new SectionTitleViewHolder(rootView, adapter, false);
        // findChildViewById returns null rather than throwing, so the check below decides the
        // error.
        AppCompatTextView titleView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.step_by_step_solution_recycler_view_header_view_pod_solution_title);
        if (titleView == null) {
            String resourceName = rootView.getResources()
                    .getResourceName(R.id.step_by_step_solution_recycler_view_header_view_pod_solution_title);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The layout root must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout rootLayout = (LinearLayout) rootView;
        viewHolder.titleView = titleView;
        return viewHolder;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SectionTitleViewHolder holder, int position, List payloads) {
        ((SectionTitleViewHolder)holder).titleView.setText(title);
    }
}
