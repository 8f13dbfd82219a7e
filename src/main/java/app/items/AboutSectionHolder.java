/*
 * Caches the title and body text views of an about-section row, so an adapter item can bind its
 * two strings without searching the view tree on each bind.
 */
package app.items;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public final class AboutSectionHolder extends eu.davidea.viewholders.FlexibleViewHolder {
    public final TextView titleText;

    public final TextView bodyText;

    public AboutSectionHolder(@NonNull View view,
                              @NonNull FlexibleAdapter adapter) {
        // Passing false makes this holder non-sticky.
        super(view, adapter, false);
        this.titleText =
                (TextView) view.findViewById(
                        R.id.about_section_2_item_text_1);
        this.bodyText =
                (TextView) view.findViewById(
                        R.id.about_section_2_item_text_2);
    }
}
