/*
 * Looks up the card, heading, see-more text, arrow and panel of an examples-subcategory row once,
 * when the holder is built, so binding code can reach them directly.
 */
package app.items;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public final class SubcategoryHolder extends FlexibleViewHolder {
    @NonNull
    public final View root;

    @NonNull
    public final CardView card;

    @NonNull
    public final TextView heading;

    @NonNull
    public final TextView seeMore;

    @NonNull
    public final View arrow;

    @NonNull
    public final LinearLayout panel;

    public SubcategoryHolder(@NonNull View view,
                             @NonNull FlexibleAdapter adapter) {
        // Passing false makes this holder non-sticky.
        super(view, adapter, false);

        this.root = view;
        // findViewById is used here without a check, so the layout must contain all five IDs for
        // later uses of these fields to work.
        this.card = view.findViewById(
                R.id.examples_subcategory_section_item_card_view);
        this.heading = view.findViewById(
                R.id.examples_subcategory_section_item_heading);
        this.seeMore = view.findViewById(
                R.id.examples_subcategory_section_item_seemore);
        this.arrow = view.findViewById(
                R.id.examples_subcategory_section_item_right_arrow);
        this.panel = view.findViewById(
                R.id.examples_subcategory_section_item_panel);
    }
}
