package app.items;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Header holder whose title and divider start as null. ExamplesCategoryHeaderItem.createViewHolder fills them in
 * right after construction.
 */
public final class ExampleHeaderHolder extends FlexibleViewHolder {

    public AppCompatTextView title;

    public View divider;

    public ExampleHeaderHolder(@NonNull View view,
                               @NonNull FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }
}
