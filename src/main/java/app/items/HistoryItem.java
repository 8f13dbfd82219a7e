/*
 * Models one history entry in a FlexibleAdapter list that is grouped under day headers. Each item
 * holds its HistoryRecord and the query string used for equality. It implements ISectionable so
 * the adapter can get and set its HistoryDayHeaderItem. bindViewHolder shows the uploaded image
 * when there is one, along with the input text, the formatted time and the assumption labels, and
 * tags the row with the record. bindAssumptions is public and static and works on any
 * LinearLayout.
 */
package app.items;


import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.fragment.HistoryListFragment;
import com.fenvetra.android.alphapro.R;

import java.util.Date;
import java.util.List;

public final class HistoryItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<HistoryQueryViewHolder> implements eu.davidea.flexibleadapter.items.ISectionable<HistoryQueryViewHolder, HistoryDayHeaderItem> {
    public final String query;
    /**
     * The day header this item is grouped under, read and written through getHeader and setHeader.
     */
    public HistoryDayHeaderItem listener;
    public final HistoryRecord record;


    public static void bindAssumptions(LinearLayout assumptionsContainerLayout, List assumptionsLabels) {
        // Old label views are removed first, so rebinding a recycled row does not keep earlier
        // labels; a null list leaves the container empty.
        assumptionsContainerLayout.removeAllViews();
        if (assumptionsLabels == null) {
            return;
        }

        for (String assumptionsLabel : (List<String>) assumptionsLabels) {
            // Each label gets its own inflated TextView, which takes the container's layout params
            // because attachToRoot is false and is then added explicitly.
            TextView textView = (TextView) LayoutInflater.from(assumptionsContainerLayout.getContext())
                    .inflate(R.layout.history_favorites_query_view_assumptions_textview,
                            assumptionsContainerLayout, false);
            textView.setText(assumptionsLabel);
            assumptionsContainerLayout.addView(textView);
        }
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.history_query_view;
    }

    @Override
    public final HistoryDayHeaderItem getHeader() {
        return this.listener;
    }

    @Override
    public final boolean equals(Object o) {
        // Two entries with the same query string count as equal even when their records differ.
        if (!(o instanceof HistoryItem)) {
            return false;
        }

        HistoryItem other = (HistoryItem) o;
        return this.query.equals(other.query);
    }

    @Override
    public final HistoryQueryViewHolder createViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
        return new HistoryQueryViewHolder(view, adapter);
    }


    @Override
    public final int hashCode() {
        return this.query.hashCode();
    }

    @Override
    public final void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, HistoryQueryViewHolder viewHolder, int position,
                                     List list) {
        HistoryQueryViewHolder holder = (HistoryQueryViewHolder) viewHolder;
        HistoryRecord record = this.record;

        // Any exception while setting the image is swallowed, so the text, time and assumptions
        // still bind.
        try {
            if (record.uploadedImageUriString != null) {
                holder.queryImage.setVisibility(View.VISIBLE);
                holder.queryImage.setImageURI(Uri.parse(record.uploadedImageUriString));
            } else {
                // The drawable is cleared before the view is hidden, so a recycled row does not
                // keep the previous entry's image.
                holder.queryImage.setImageDrawable(null);
                holder.queryImage.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
        holder.queryText.setText(record.input);
        // The cast to long happens before multiplying by 1000 so the millisecond value cannot
        // overflow int; e.g. 3,000,000 seconds becomes 3,000,000,000 ms, which is beyond int
        // range.
        holder.queryTime.setText(HistoryListFragment.timeFormat.format(new Date(((long) record.dateInSeconds) * 1000)));
        holder.itemView.setTag(record);
        HistoryItem.bindAssumptions(holder.assumptionsPanel, record.assumptionsLabels);
    }

    @Override
    public final void setHeader(HistoryDayHeaderItem header) {
        this.listener = header;
    }

    public HistoryItem(String query, HistoryDayHeaderItem listener, HistoryRecord history) {
        this.query = query;
        this.listener = listener;
        this.record = history;
    }
}
