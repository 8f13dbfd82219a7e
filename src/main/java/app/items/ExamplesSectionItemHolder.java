/*
 * Holds the image and label of one examples-section tile and turns a click into navigation on the
 * hosting activity. The constructor checks both child views and throws a NullPointerException
 * naming the first missing ID. onClick reads the tile's tags: a RANDOM_EXAMPLE key runs a random
 * query, and any other key opens that example in the category stored under a second tag key.
 */
package app.items;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBindings;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.SquareImageView;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public final class ExamplesSectionItemHolder extends FlexibleViewHolder {
    public final WolframAlphaActivity activity;

    @NonNull
    public final View root;
    @NonNull
    public final SquareImageView image;
    @NonNull
    public final AppCompatTextView label;

    public ExamplesSectionItemHolder(@NonNull View view,
                                     @NonNull FlexibleAdapter adapter) {
        super(view, adapter, false);
        // The cast requires the view's context to be the hosting activity type itself; any other
        // context throws a ClassCastException.
        this.activity = (WolframAlphaActivity) view.getContext();
        root = view;
        int missingId = R.id.examples_category_section_item_image;
        SquareImageView imageView = (SquareImageView) ViewBindings.findChildViewById(view, R.id.examples_category_section_item_image);
        if (imageView != null) {
            missingId = R.id.examples_category_section_item_label;
            AppCompatTextView labelView = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.examples_category_section_item_label);
            if (labelView != null) {
                // the root view must be a LinearLayout
                LinearLayout layout = (LinearLayout) view;
                image = imageView;
                label = labelView;
                return;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onClick(View view) {
        // The FlexibleViewHolder handling runs first, before any navigation.
        super.onClick(view);
        String key  = (String)view.getTag();

        // The tag must be a non-null String set by whatever binds this tile; a null tag throws
        // here.
        if (key.equals("RANDOM_EXAMPLE")) {
            this.activity.runQuery("RANDOM_EXAMPLE");
            return;
        }
        String category = (String)view.getTag(R.integer.clicked_examples_category_key);
        this.activity.openExample(key, category, false, false);
    }
}
