/*
 * Opens one month of history when its row is tapped. onClick reads the records and month name from
 * the row's tags and resets the activity's history state and toolbar color. It then splits the
 * records into consecutive groups by day, passing each group to the fragment's addSectionItems,
 * which appends to one shared output list. That list replaces the adapter's content, or seeds a
 * new adapter, and the title becomes the first record's month.
 */
package app.items;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.HistoryListFragment;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class HistoryMonthViewHolder extends FlexibleViewHolder {

    public final View itemView;
    public final TextView monthText;

    public HistoryMonthViewHolder(@NonNull View view, @NonNull FlexibleAdapter adapter) {
        super(view, adapter, false);

        this.itemView = view;
        this.monthText = view.findViewById(R.id.history_month_text);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Both tags are set by HistoryMonthItem.bindViewHolder.
        List<HistoryRecord> records = (List<HistoryRecord>) view.getTag();
        String name = (String) view.getTag(R.integer.history_month_item_name_key);

        WolframAlphaActivity activity = (WolframAlphaActivity) view.getContext();
        activity.setHistorySelectionMode(false);
        activity.setHistoryFilterVisible(false);
        activity.resetHistoryState();

        Toolbar toolbar = activity.toolbar;
        if (toolbar != null) {

            int color = activity.getColor(R.color.custom_actionbar_titleText_textColor);
            toolbar.setTitleTextColor(color);

        }

        HistoryListFragment fragment = activity.historyFragment;
        WolframAlphaBaseApplication strings = HistoryListFragment.app;
        fragment.xorWithSplat(strings.legacyAppId);

        // Output list that every addSectionItems call appends to; it is inserted into the adapter
        // at the end.
        ArrayList records0 = new ArrayList<>();
        fragment.sections = records;
        fragment.selectedSectionItemName = name;

        // Grouping expects records newest first: a record later than the day boundary s0 joins the
        // current group, and any other record closes it and starts a new one. Example: 15:00 and
        // 09:00 on one day share the group opened by the first record; 20:00 on the previous day
        // is not after that day's start, so the first group is added as section 1 and a new group
        // begins.
        if (records.size() > 0) {

            // prevents empty
            HistoryRecord item = records.get(0);
            long milis = ((long) item.dateInSeconds) * 1000;
            Calendar cal = Calendar.getInstance();
            HistoryListFragment.truncateToDay(cal, milis);

            int s0 = (int) (cal.getTimeInMillis() / 1000);

            ArrayList<HistoryRecord> l1 = new ArrayList<>();
            fragment.xorWithSplat(strings.publicKey);

            // Counts groups added inside the loop; the final group uses num + 1.
            int num = 0;
            for (HistoryRecord record : records) {

                int s1 = record.dateInSeconds;

                if (s1 > s0) {

                    // add it
                    l1.add(record);

                } else {

                    // save the group
                    if (l1.size() > 0) {

                        num += 1;
                        fragment.addSectionItems(l1, false, num, records0, false);

                    }

                    l1 = new ArrayList<>();

                    // set it
                    l1.add(record);

                    // The boundary moves to the day of the record that opened the new group.
                    HistoryListFragment.truncateToDay(cal, ((long) s1) * 1000);
                    s0 = (int) (cal.getTimeInMillis() / 1000);

                }

            }

            fragment.xorWithSplat(strings.proAppId);

            // cleanup
            if (l1.size() > 0) {

                // The last group is never added inside the loop, so it is added here.
                fragment.addSectionItems(l1, false, num + 1, records0, false);

            }

            fragment.xorWithSplat(strings.serviceIntentKey);
        }

        if (records.size() > 0) {

            Activity act = fragment.mWolframAlphaActivity;
            HistoryRecord item = records.get(0);
            long time = ((long) item.dateInSeconds) * 1000;
            Date date = new Date(time);
            String str = HistoryListFragment.monthFormat.format(date);
            act.setTitle(str);
        }

        // The resulting title is copied into activityTitle whether or not it was just set.
        WolframAlphaActivity act = fragment.mWolframAlphaActivity;
        String title = act.getTitle().toString();
        act.activityTitle = title;

        fragment.mWolframAlphaActivity.setHistoryFilterVisible(false);

        // Old items are cleared before the new sections are inserted at position 0.
        fragment.clearAdapterItems();

        FlexibleAdapter adapter = fragment.adapter;
        if (adapter != null) {
            adapter.addItems(0, records0);
        } else {
            FlexibleAdapter newAdapter = new FlexibleAdapter(records0);
            fragment.adapter = newAdapter;
        }

    }

}
