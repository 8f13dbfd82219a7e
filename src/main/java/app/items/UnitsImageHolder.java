/*
 * Holds the card root and units image of a units row. The constructor checks that both the common
 * card and the units image exist, and throws a NullPointerException naming whichever ID is missing
 * first.
 */
package app.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBindings;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public final class UnitsImageHolder extends eu.davidea.viewholders.FlexibleViewHolder {
    @NonNull
    public final View root;
    @NonNull
    public final ImageView image;

    public UnitsImageHolder(@NonNull View view,
                            @NonNull FlexibleAdapter adapter) {
        super(view, adapter, false);
        // root keeps the inflated view, so UnitsItem can reach its context at bind time.
        this.root = view;
        // If the card is absent the message names common_card_view; if only the image is absent it
        // names units_image.
        int missingId = R.id.common_card_view;
        if ((CardView) ViewBindings.findChildViewById(view, R.id.common_card_view) != null) {
            missingId = R.id.units_image;
            ImageView unitsImage = (ImageView) ViewBindings.findChildViewById(view,
                    R.id.units_image);
            if (unitsImage != null) {
                // the root view must be a LinearLayout
                LinearLayout layout = (LinearLayout) view;
                image = unitsImage;
                return;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
