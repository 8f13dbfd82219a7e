package app.items;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import flexibleholders.FlexibleItemHolder;

/**
 * Sticky header holder. headerText is assigned by HistoryDayHeaderItem.createViewHolder, not here.
 */
public final class HistoryDayHeaderViewHolder extends FlexibleItemHolder {

    public AppCompatTextView headerText;

    public HistoryDayHeaderViewHolder(@NonNull View view, @NonNull FlexibleAdapter adapter, boolean sticky) {
        super(view, adapter, sticky);
    }

}
