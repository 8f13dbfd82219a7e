package app.items;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Header holder whose title and divider start as null. ExamplesCategoryHeaderItem.h fills them in
 * right after construction.
 */
public final class ExampleHeaderHolder extends o9.a_2 {

    public AppCompatTextView title;

    public View divider;

    public ExampleHeaderHolder(@NonNull View view,
                               @NonNull FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }
}
