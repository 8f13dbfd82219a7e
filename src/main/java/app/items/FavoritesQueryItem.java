/*
 * Binds one saved favorite record into a list row: an optional image from a stored URI string, the
 * input text and the assumption labels. The record is stored as the row view's tag, which
 * FavoritesQueryViewHolder.onClick reads back when the row is tapped.
 */
package app.items;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

public final class FavoritesQueryItem extends AbstractFlexibleItem<FavoritesQueryViewHolder> {

    public final FavoritesRecord record;
    public final String queryKey;

    public FavoritesQueryItem(String key, FavoritesRecord record) {
        // Marks the item selectable, so the adapter's toggleSelection from the holder's long press
        // applies to it.
        this.mSelectable = true;
        this.queryKey = key;
        this.record = record;
    }

    @NonNull
    @Override
    public FavoritesQueryViewHolder createViewHolder(@NonNull View view, FlexibleAdapter adapter) {
        return new FavoritesQueryViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.favorites_query_view;
    }

    /**
     * Equality and hash use queryKey only, so the adapter treats two items with the same key as
     * one.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FavoritesQueryItem) {
            FavoritesQueryItem inItem = (FavoritesQueryItem) o;
            return this.queryKey.equals(inItem.queryKey);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.queryKey.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FavoritesQueryViewHolder holder, int position, List payloads) {

        FavoritesRecord record = this.record;

        // do the image first
        if (record.uploadedImageUriString != null) {

            if (holder != null) {

                final ImageView queryImage = holder.queryImage;
                if (queryImage != null) {

                    queryImage.setVisibility(View.VISIBLE);

                    try {

                        // A parse or load failure is swallowed, leaving the image view visible
                        // with whatever it held.
                        Uri uri = Uri.parse(record.uploadedImageUriString);
                        queryImage.setImageURI(uri);

                    } catch (Exception e) {
                        // pass
                    }

                }

            }

        } else if (holder != null && holder.queryImage != null) {
            // Holders are reused, so an image left from another record is cleared and the view
            // hidden when this record has none.
            holder.queryImage.setImageDrawable(null);
            holder.queryImage.setVisibility(View.GONE);
        }

        if (holder != null) {

            TextView queryText = holder.queryText;
            if (queryText != null) {

                queryText.setText(record.input);
                View itemView = holder.itemView;
                itemView.setTag(record);

            }
        }

        LinearLayout assumptions = holder.assumptionsPanel;
        // Assumption labels are drawn into the holder's panel by HistoryItem.bindAssumptions, the
        // same helper used for history rows.
        HistoryItem.bindAssumptions(assumptions, record.assumptionsLabels);
    }
}
