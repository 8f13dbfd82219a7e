/*
 * Holder for the history day header row; headerText starts null and is filled in by
 * HistoryDayHeaderItem.createViewHolder.
 */
package app.items;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class HistoryDayHeaderViewHolder extends FlexibleViewHolder {

    public AppCompatTextView headerText;

    public HistoryDayHeaderViewHolder(@NonNull View view, @NonNull FlexibleAdapter adapter, boolean sticky) {
        // The sticky flag is passed straight to FlexibleViewHolder.
        super(view, adapter, sticky);
    }

}
