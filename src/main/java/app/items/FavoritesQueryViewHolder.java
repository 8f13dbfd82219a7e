/*
 * Holds the views of one favorites row and turns taps into selection or opening. The constructor
 * checks that five child views exist and fails on the first one absent. A long press toggles the
 * row in the adapter's selection and puts the activity into favorites selection mode with the new
 * count. A tap opens the record stored as the view tag only while nothing is selected; otherwise
 * it acts as a long press, so tapping extends or shrinks the selection.
 */
package app.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class FavoritesQueryViewHolder extends FlexibleViewHolder {

    public final View itemView;
    public final AppCompatTextView queryText;
    public final ImageView queryImage;
    public final LinearLayout assumptionsPanel;
    public final WolframAlphaActivity activity;

    public FavoritesQueryViewHolder(@NonNull View view, @NonNull FlexibleAdapter adapter) {
        super(view, adapter, false);

        this.activity = (WolframAlphaActivity) view.getContext();
        this.itemView = view;

        // every required view must be present, else the first missing one is reported
        int missingId = R.id.favorites_divider;
        // missingId is moved to the next ID before each lookup, so when a check fails it already
        // names that view; the divider and star are only checked, not kept.
        if (ViewBindings.findChildViewById(view, R.id.favorites_divider) != null) {
            missingId = R.id.favorites_query_assumptions_panel;
            final LinearLayout assumptionsPanel = (LinearLayout) ViewBindings.findChildViewById(view, R.id.favorites_query_assumptions_panel);
            if (assumptionsPanel != null) {
                missingId = R.id.favorites_query_image;
                final ImageView queryImage = (ImageView) ViewBindings.findChildViewById(view, R.id.favorites_query_image);
                if (queryImage != null) {
                    missingId = R.id.favorites_query_text;
                    final AppCompatTextView queryText = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.favorites_query_text);
                    if (queryText != null) {
                        missingId = R.id.favorites_star;
                        if ((ImageView) ViewBindings.findChildViewById(view, R.id.favorites_star) != null) {
                            final ConstraintLayout rootLayout = (ConstraintLayout) view;
                            this.queryText = queryText;
                            this.assumptionsPanel = assumptionsPanel;
                            this.queryImage = queryImage;
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the exception message carries the resource
        // name of that ID.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public boolean onLongClick(View view) {
        // The superclass result is discarded; returning true marks the long press as consumed.
        super.onLongClick(view);

        int position = this.getFlexibleAdapterPosition();
        FlexibleAdapter adapter = this.mAdapter;
        // Toggling the selection first means the count sent to the activity already includes this
        // row.
        adapter.toggleSelection(position);
        this.toggleActivation();

        final WolframAlphaActivity activity = this.activity;
        activity.setFavoritesSelectionMode(true);
        activity.updateSelectionCount(this.mAdapter.getSelectedItemCount());
        return true;
    }

    @Override
    public void onClick(View view) {
        // With no selection a tap opens the favorite; the tag is the FavoritesRecord set by
        // FavoritesQueryItem.bindViewHolder.
        if (this.mAdapter.getSelectedItemCount() == 0) {
            super.onClick(view);
            final FavoritesRecord record = (FavoritesRecord) view.getTag();
            final WolframAlphaActivity activity = (WolframAlphaActivity) view.getContext();
            activity.onFavoriteSelected(record);

        } else {
            // During selection a tap goes through onLongClick, so it toggles this row and
            // refreshes the count just as a long press does.
            this.onLongClick(view);
        }

    }
}
