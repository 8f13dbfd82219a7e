/*
 * Holds the views of one history query row and handles its taps. A long press toggles the row in
 * the adapter's selection, hides the history filter and switches the activity into history
 * selection mode with the updated count. A tap opens the HistoryRecord stored as the view tag
 * while nothing is selected, and otherwise behaves as a long press.
 */
package app.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvetra.android.alpha.fragment.HistoryFragment$HistoryParameters;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.HistoryListFragment;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class HistoryQueryViewHolder extends FlexibleViewHolder {

    public final View itemView;
    public final TextView queryText;
    public final TextView queryTime;
    public final ImageView queryImage;
    public final LinearLayout assumptionsPanel;
    public final WolframAlphaActivity activity;

    public HistoryQueryViewHolder(@NonNull View view, @NonNull FlexibleAdapter adapter) {
        super(view, adapter, false);

        this.activity = (WolframAlphaActivity) view.getContext();
        this.itemView = view;

        // Plain findViewById lookups, so an absent view leaves its field null with no error here.
        this.queryText = view.findViewById(R.id.history_query_text);
        this.queryTime = view.findViewById(R.id.history_query_time);
        this.assumptionsPanel = view.findViewById(R.id.history_query_assumptions_panel);
        this.queryImage = view.findViewById(R.id.history_query_image);

    }

    @Override
    public boolean onLongClick(View view) {
        super.onLongClick(view);

        int position = this.getFlexibleAdapterPosition();
        FlexibleAdapter adapter = this.mAdapter;
        // Selection is toggled before the count is read, so the count includes this row.
        adapter.toggleSelection(position);
        this.toggleActivation();

        final WolframAlphaActivity activity = this.activity;
        activity.setHistoryFilterVisible(false);
        activity.setHistorySelectionMode(true);
        activity.updateSelectionCount(this.mAdapter.getSelectedItemCount());
        return true;
    }

    @Override
    public void onClick(View view) {

        if (this.mAdapter.getSelectedItemCount() == 0) {
            super.onClick(view);
            final HistoryRecord record = (HistoryRecord) view.getTag();

            // The record is turned into parameters by HistoryListFragment.buildParameters, with
            // true as its second argument, before being handed to the activity.
            HistoryFragment$HistoryParameters historyParameters = HistoryListFragment.buildParameters(record, true);

            final WolframAlphaActivity activity = (WolframAlphaActivity) view.getContext();
            activity.onHistorySelected(historyParameters);

        } else {
            // While any row is selected, a tap toggles this row just as a long press would.
            this.onLongClick(view);
        }
    }

}
