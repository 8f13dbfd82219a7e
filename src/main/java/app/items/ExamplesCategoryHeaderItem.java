/*
 * Supplies a non-interactive category header for an examples list: it cannot be hidden, selected,
 * dragged, swiped or enabled, and it reports view type 0. createViewHolder looks up the title and
 * divider in the given view and stores them on an ExampleHeaderHolder, throwing a
 * NullPointerException that names the first missing ID. bindViewHolder then shows either the
 * divider alone for the RANDOM_EXAMPLE text, or a title coloured by category through
 * ExamplesListFragment.
 */
package app.items;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.fenvetra.android.alphapro.R;
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;

import java.util.List;

public final class ExamplesCategoryHeaderItem extends AbstractHeaderItem<ExampleHeaderHolder> {
    @NonNull
    public final String key;

    @NonNull
    public final String text;

    @NonNull
    public final String category;

    public ExamplesCategoryHeaderItem(@NonNull String key,
                                      @NonNull String text,
                                      @NonNull String category) {
        super();
        this.key = key;
        this.text = text;
        this.category = category;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.examples_category_header_view;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * Requests are ignored, so isHidden keeps returning false whatever the adapter asks.
     */
    @Override
    public void setHidden(boolean value) {}

    /**
     * Equality and hashCode use only key; text and category play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ExamplesCategoryHeaderItem) {
            ExamplesCategoryHeaderItem test = (ExamplesCategoryHeaderItem)o;
            return key.equals(test.key);
        }
        return false;
    }

    /**
     * Left empty: bindViewHolder only sets text, colour and visibility, so there is nothing to
     * release.
     */
    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, ExampleHeaderHolder holder, int position) {

    }

    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public ExampleHeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        ExampleHeaderHolder header =
                new ExampleHeaderHolder(view, adapter, false);
        // missingId tracks the view being looked up. If the title is absent, the message names
        // examples_category_header; if only the divider is absent, it names
        // examples_category_header_divider.
        int missingId = R.id.examples_category_header;
        AppCompatTextView title = (AppCompatTextView)
                ViewBindings.findChildViewById(view,
                        R.id.examples_category_header);
        if (title != null) {
            missingId = R.id.examples_category_header_divider;
            View divider = ViewBindings.findChildViewById(view,
                    R.id.examples_category_header_divider);
            if (divider != null) {
                // the root view must be a ConstraintLayout
                ConstraintLayout layout = (ConstraintLayout) view;
                header.title = title;
                header.divider = divider;
                return header;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onViewAttached(FlexibleAdapter adapter, ExampleHeaderHolder holder, int position) {

    }

    @Override
    public void onViewDetached(FlexibleAdapter adapter, ExampleHeaderHolder holder, int position) {

    }

    /**
     * Every bind sets the visibility of both views, so a holder recycled from the other case is
     * put right.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ExampleHeaderHolder holder, int position, List payloads) {
        ExampleHeaderHolder headerHolder = holder;
        // RANDOM_EXAMPLE is a sentinel text: the header then draws only its divider, and the title
        // is hidden without its text being changed.
        if (this.text.equals("RANDOM_EXAMPLE")) {
            headerHolder.divider.setVisibility(View.VISIBLE);
            headerHolder.title.setVisibility(View.GONE);
        } else {
            headerHolder.divider.setVisibility(View.GONE);
            headerHolder.title.setVisibility(View.VISIBLE);
            headerHolder.title.setText(this.text);
            // getExamplesCategoryHeaderTextColor yields a colour resource ID, which is resolved
            // here against the title's context.
            int textColor = headerHolder.title.getContext().getColor(
                    ExamplesListFragment.getExamplesCategoryHeaderTextColor(this.category));
            headerHolder.title.setTextColor(textColor);
        }
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }
}
