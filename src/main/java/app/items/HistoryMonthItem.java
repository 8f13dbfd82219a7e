/*
 * A list item for one month of history, carrying that month's records and, as an ISectionable
 * item, the day header it belongs to. Binding shows the month name formatted from the first
 * record's date and stores the record list and month key on the row view as tags, which
 * HistoryMonthViewHolder.onClick reads back.
 */
package app.items;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.fragment.HistoryListFragment;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;

public final class HistoryMonthItem extends AbstractFlexibleItem<HistoryMonthViewHolder> implements ISectionable<HistoryMonthViewHolder, HistoryDayHeaderItem> {

    /**
     * Identity for equals and hashCode, also stored under a keyed tag for the click handler.
     */
    public final String monthKey;
    public HistoryDayHeaderItem header;
    public final ArrayList<HistoryRecord> records;

    public HistoryMonthItem(String name, HistoryDayHeaderItem item, ArrayList<HistoryRecord> records) {
        this.monthKey = name;
        this.header = item;
        this.records = records;
    }

    @Override
    public HistoryDayHeaderItem getHeader() {
        return this.header;
    }

    @Override
    public void setHeader(HistoryDayHeaderItem header) {
        this.header = header;
    }

    @Override
    public HistoryMonthViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HistoryMonthViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.history_month_view;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof HistoryMonthItem) {
            HistoryMonthItem inItem = (HistoryMonthItem) o;
            return this.monthKey.equals(inItem.monthKey);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return monthKey.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HistoryMonthViewHolder holder, int position, List payloads) {

        List<HistoryRecord> records = this.records;

        // With no records the month text is left as it was, but the tags are still set.
        if (records.size() >= 1) {

            TextView monthText = holder.monthText;
            HistoryRecord record = records.get(0);

            // The seconds value is widened to long before multiplying so the product cannot
            // overflow int; 2,000,000,000 seconds becomes 2,000,000,000,000 milliseconds.
            long dateSeconds = ((long) record.dateInSeconds) * 1000;
            Date date = new Date(dateSeconds);
            String month = HistoryListFragment.monthFormat.format(date);
            monthText.setText(month);

        }

        View itemView = holder.itemView;
        // The plain tag holds the record list and the keyed tag holds monthKey; the click handler
        // reads both.
        itemView.setTag(records);
        itemView.setTag(R.integer.history_month_item_name_key, monthKey);
    }
}
