/*
 * Fragment that shows query history as a sectioned list. onViewCreated picks date, time and month
 * formats for the current language, wires the views, can rebuild a saved month section, and starts
 * a background load through a HistoryLoadTarget. buildSectionItems groups the store's records into
 * day sections for the last week, then month sections under an "all queries" header, and
 * refreshItems pushes the result into the FlexibleAdapter. The grouping loops assume the record
 * list runs newest first. The three date formats are static, so every instance shares whatever the
 * latest onViewCreated set.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.camera.core.impl.m0_2;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.IndexedActionRunnable;
import app.history.HistoryStore;
import app.insets.IdGenerator;
import app.items.HistoryDayHeaderItem;
import app.items.HistoryItem;
import app.items.HistoryMonthItem;
import app.loading.HistoryLoadTarget;
import androidx.fragment.app.FragmentActivity;
import com.fenvetra.android.alpha.fragment.HistoryFragment$HistoryParameters;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.DrawableTintUtils;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the history store, the built item list and the adapter that later steps fill.
 */
public class HistoryListFragment extends WolframBaseFragment
{

    /**
     * Read once, when the class is first loaded, so it keeps whatever sharedInstance held at that
     * moment.
     */
    public static final WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;
    /**
     * Static and rebuilt for the current language in each onViewCreated. addSectionItems reads
     * dateFormat, so onViewCreated must run before sections with past days are built.
     */
    public static SimpleDateFormat dateFormat;
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat monthFormat;
    public FlexibleAdapter adapter;
    /**
     * -1 means no row is activated. Only other values are written to the saved state.
     */
    public int activatedPosition;
    public View emptyView;
    public HistoryStore historyStore;
    public RecyclerView historyRecyclerView;
    /**
     * Records of the restored month section, set only when the saved state names a section.
     */
    public List sections;
    /**
     * Stays null until buildSectionItems runs. refreshItems builds it on first use and reuses it
     * after that.
     */
    public ArrayList items;
    public View mRootView;
    public WolframAlphaActivity mWolframAlphaActivity;
    public String selectedSectionItemName;

    public static boolean isLoading;
    public static boolean hasPendingRefresh;
    public HistoryListFragment()
    {
        activatedPosition = -1;
        items = null;
    }

    // XORs the parsed bytes with the MD5 hex of the splat icon; the result is not kept
    public final void xorWithSplat(String input)
    {
        byte abyte2[] = WolframAlphaBaseApplication.md5Hex(app.getDrawablePngBytes(R.drawable.future_splat_icon)).getBytes();
        new String(WolframAlphaBaseApplication.xorBytes(WolframAlphaBaseApplication.parseByteList(input), abyte2), StandardCharsets.UTF_8);
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Results posted under the common dialog key go to an m0_2 built with 7 and this fragment.
        // The fragment manager delivers them only while this fragment is at least started.
        getParentFragmentManager().setFragmentResultListener("common dialog fragment request key", this, new m0_2(7, this));
        if(bundle != null && bundle.containsKey("activated_position"))
        {
            // Applied by the loader target once the adapter and the list exist.
            activatedPosition = bundle.getInt("activated_position");
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup, Bundle bundle)
    {
        mRootView = layoutInflater.inflate(R.layout.frag_history_recycler_view, viewgroup, false);
        return mRootView;
    }

    /**
     * The section name is written even when it is null. activated_position is left out when it is
     * -1, so onCreate keeps the default.
     */
    public void onSaveInstanceState(Bundle bundle)
    {
        if(mWolframAlphaActivity != null && mWolframAlphaActivity.getTitle() != null)
            bundle.putString("title", mWolframAlphaActivity.getTitle().toString());
        bundle.putSerializable("one_month_history_section_item_name", selectedSectionItemName);
        int i = activatedPosition;
        if(i != -1)
            bundle.putInt("activated_position", i);
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        mWolframAlphaActivity = (WolframAlphaActivity)getActivity();
        if(mWolframAlphaActivity != null)
        {
            mWolframAlphaActivity.restoreToolbar();
            mWolframAlphaActivity.historyFragment = this;
            boolean flag;
            String s;
            String s1;
            SimpleDateFormat simpledateformat;
            SimpleDateFormat simpledateformat1;
            SimpleDateFormat simpledateformat2;
            // One language check decides both Spanish patterns below. For example, the date
            // pattern becomes day, "de", month name, "de", year instead of month name, day, year.
            if(WolframAlphaBaseApplication.getLanguageCode(app, app.languageIndex).equals("es"))
                flag = true;
            else
                flag = false;
            if(flag)
                s = "d 'de' MMMM 'de' yyyy";
            else
                s = "MMMM d, yyyy";
            if(flag)
                s1 = "MMMM 'de' yyyy";
            else
                s1 = "MMMM yyyy";
            // Simplified Chinese gets its own fixed patterns with Locale.CHINA. Every other
            // language gets the pattern chosen above, with a Locale built from the language code.
            if(app.isChineseSimplified())
            {
                simpledateformat = new SimpleDateFormat("yyyy \u5e74 MM \u6708 dd \u65e5", Locale.CHINA);
            } else
            {
                simpledateformat = new SimpleDateFormat(s, new Locale(WolframAlphaBaseApplication.getLanguageCode(app, app.languageIndex)));
            }
            dateFormat = simpledateformat;
            if(app.isChineseSimplified())
            {
                simpledateformat1 = new SimpleDateFormat("a hh:mm", Locale.CHINA);
            } else
            {
                simpledateformat1 = new SimpleDateFormat("h:mm aa", new Locale(WolframAlphaBaseApplication.getLanguageCode(app, app.languageIndex)));
            }
            timeFormat = simpledateformat1;
            if(app.isChineseSimplified())
            {
                simpledateformat2 = new SimpleDateFormat("yyyy \u5e74 MM \u6708", Locale.CHINA);
            } else
            {
                simpledateformat2 = new SimpleDateFormat(s1, new Locale(WolframAlphaBaseApplication.getLanguageCode(app, app.languageIndex)));
            }
            monthFormat = simpledateformat2;
        }
        // Can be null, and the section builders check for that before they read records.
        historyStore = app.mathEngine;
        historyRecyclerView = (RecyclerView)mRootView.findViewById(R.id.history_recycler_view);
        emptyView = mRootView.findViewById(R.id.history_fragment_empty_favorites_history_view);
        // Hidden here. The empty message appears only when later code turns this view back on.
        emptyView.setVisibility(View.GONE);
        ImageView imageview = (ImageView)emptyView.findViewById(R.id.empty_favorites_history_imageView);
        imageview.setImageDrawable(app.getDrawable(R.drawable.empty_history_vector_drawable));
        TextView historyEmptyText = (TextView)emptyView.findViewById(R.id.empty_favorites_history_textView);
        historyEmptyText.setText(app.getLocalizedString(getActivity(),R.string.empty_history_text));
        View view1 = mRootView.findViewById(R.id.history_progress_spinner_webview);
        ProgressBar progressbar = (ProgressBar)view1.findViewById(R.id.progressbar_webview);
        Drawable drawable = progressbar.getIndeterminateDrawable();
        int i = requireContext().getColor(R.color.progressbar_history_color);
        DrawableTintUtils.setTint(drawable, i);
        ((TextView)view1.findViewById(R.id.progressbar_text_webview)).setText(app.getLocalizedString(getActivity(),R.string.loading_history));
        // The layout manager is set only while the fragment is attached to an activity.
        if(getActivity() != null)
        {
            historyRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        }
        historyRecyclerView.setHasFixedSize(true);
        if(bundle != null)
        {
            if(bundle.containsKey("title"))
                mWolframAlphaActivity.setTitle(bundle.getString("title"));
            // Rebuilds the records of the saved month section, using the same month walk as
            // buildSectionItems.
            if(bundle.containsKey("one_month_history_section_item_name"))
            {
                String s2 = (String)bundle.getSerializable("one_month_history_section_item_name");
                ArrayList arraylist = new ArrayList();
                // Collects the records of each month until the saved month section is reached
                if(historyStore != null)
                {
                    Calendar calendar = Calendar.getInstance();
                    // A zero argument keeps the calendar's current time and only clears hours,
                    // minutes and seconds.
                    truncateToDay(calendar, 0L);
                    LinkedList linkedlist = historyStore.getRecordList(false);
                    if(linkedlist.size() > 0)
                    {
                        // Field 5 is Calendar.DAY_OF_MONTH, so j1 becomes the start of the current
                        // month in seconds.
                        calendar.set(5, 1);
                        int j1 = (int)(calendar.getTimeInMillis() / 1000L);
                        boolean matched = false;
                        for(int k1 = 0; k1 < linkedlist.size(); k1++)
                        {
                            HistoryRecord historyrecord = (HistoryRecord)linkedlist.get(k1);
                            int i1 = historyrecord.dateInSeconds;
                            // Records newer than the month start join the current group. An older
                            // record either ends the search or starts a group for its own month.
                            if(i1 > j1)
                            {
                                arraylist.add(historyrecord);
                            } else
                            {
                                // The name is matched against the index of the first record past
                                // the group. For example, if records 0 to 2 are newer than this
                                // month's start and the saved name ends in _3, the loop stops at
                                // index 3 and sections holds records 0 to 2.
                                if(arraylist.size() > 0 && s2 != null && s2.equals("HISTORY_MONTH_SECTION_ITEM_" + k1))
                                {
                                    matched = true;
                                    break;
                                }
                                arraylist = new ArrayList();
                                truncateToDay(calendar, i1 * 1000L);
                                calendar.set(5, 1);
                                j1 = (int)(calendar.getTimeInMillis() / 1000L);
                                arraylist.add(historyrecord);
                            }
                        }
                        if(!matched && arraylist.size() > 0 && s2 != null)
                        {
                            s2.equals("HISTORY_MONTH_SECTION_ITEM_" + linkedlist.size());
                        }
                    }
                }
                // If no name matched, this holds the last group the loop collected.
                sections = arraylist;
                if(!mWolframAlphaActivity.getTitle().equals(app.getLocalizedString(getActivity(),R.string.history)))
                    mWolframAlphaActivity.setTitle(app.getLocalizedString(getActivity(),R.string.history));
            }
        }
        Handler handler = new Handler();
        // new Handler() binds to this thread's looper, the main thread here, so the target can
        // post back to the UI. The progress view is handed over with it.
        HistoryLoadTarget holder = new HistoryLoadTarget(this, handler, view1, 16, false);
        new HistoryLoadTask(holder).execute(new Void[0x00]);
    }

    /**
     * Rebuilds items from scratch: up to eight day sections, then one "all queries" header
     * followed by month sections. It relies on records being ordered newest first.
     */
    public final void buildSectionItems()
    {
        items = new ArrayList();
        // Day sections for today and the seven days before
        if(historyStore != null)
        {
            Calendar calendar = Calendar.getInstance();
            truncateToDay(calendar, 0L);
            LinkedList linkedlist = historyStore.getRecordList(false);
            if(linkedlist.size() > 0)
            {
                // Today's midnight in epoch seconds. Each day offset j shifts the window back by
                // whole days of 86400 seconds.
                int i = (int)(calendar.getTimeInMillis() / 1000L);
                for(int j = 0; j >= -7; j--)
                {
                    ArrayList arraylist = new ArrayList();
                    int k = j * 24 * 60 * 60;
                    // For j = -1 the window is [midnight − 86400, midnight), which is yesterday.
                    // For j = 0 it runs from midnight to the next midnight.
                    int l = i + k;
                    int i1 = l + 24 * 60 * 60;
                    Iterator iterator = linkedlist.iterator();
                    do
                    {
                        if(!iterator.hasNext())
                            break;
                        HistoryRecord historyrecord = (HistoryRecord)iterator.next();
                        int j1 = historyrecord.dateInSeconds;
                        // Newer records are skipped. The first record older than the window ends
                        // the scan, which depends on the newest-first order.
                        if(j1 < i1)
                        {
                            if(j1 < l)
                                break;
                            arraylist.add(historyrecord);
                        }
                    } while(true);
                    if(arraylist.size() > 0)
                        addSectionItems(arraylist, j == 0, -j, items, false);
                }

            }
        }
        // Month sections under the "all queries" header
        if (historyStore != null) {
            Calendar calendar = Calendar.getInstance();
            truncateToDay(calendar, 0L);
            LinkedList linkedlist = historyStore.getRecordList(false);
            if (linkedlist.size() > 0) {
                FragmentActivity host2 = getActivity();
                String s3 = app.getLocalizedString(host2, R.string.all_queries_label);
                // Built by concatenation, so the suffix is 8, one past the largest day offset 7
                // given to addSectionItems.
                HistoryDayHeaderItem item=new HistoryDayHeaderItem("HISTORY_HEADER_ITEM_" + 8,s3);
                items.add(item);
                ArrayList arraylist = new ArrayList();
                // Starts from the first of the current month. Records newer than that point gather
                // into the group for the current month.
                calendar.set(Calendar.DAY_OF_MONTH,1);
                int i1 = (int) (calendar.getTimeInMillis() / 1000);
                for (int j2 = 0; j2 < linkedlist.size(); j2++) {
                    HistoryRecord historyrecord = (HistoryRecord)linkedlist.get(j2);
                    int k2 = historyrecord.dateInSeconds;
                    if (k2 > i1) {
                        arraylist.add(historyrecord);
                    } else {
                        // A finished group is emitted when the first older record appears. Its id
                        // comes from that record's index, and the record then starts the group for
                        // its own month.
                        if (arraylist.size() > 0) {
                            ArrayList arraylist1 = items;
                            String s4 = IdGenerator.makeId(j2, "HISTORY_MONTH_SECTION_ITEM_");
                            arraylist1.add(new HistoryMonthItem(s4, item, arraylist));
                        }
                        arraylist = new ArrayList();
                        int i3 = k2;
                        truncateToDay(calendar, i3 * 1000L);
                        calendar.set(Calendar.DAY_OF_MONTH,1);
                        i1 = (int) (calendar.getTimeInMillis() / 1000L);
                        arraylist.add(historyrecord);
                    }
                }
                // The group still open at the end is emitted here. It takes the header of the last
                // month item if there is one, otherwise the "all queries" header. Its suffix is
                // the record count, which is larger than any index used in the loop. For example,
                // if every record is from the current month, this is the only month item.
                if (arraylist.size() > 0) {
                    ArrayList arraylist4 = items;
                    Object obj = arraylist4.get(arraylist4.size() - 1);
                    HistoryDayHeaderItem historyDayHeaderItem2 = (obj instanceof HistoryMonthItem)
                            ? ((HistoryMonthItem)obj).header
                            : item;
                    ArrayList arraylist5 = items;
                    String s5 = "HISTORY_MONTH_SECTION_ITEM_" + linkedlist.size();
                    arraylist5.add(new HistoryMonthItem(s5, historyDayHeaderItem2, arraylist));
                }
            }
            return;
        }
    }
    /**
     * Appends one section to arraylist1. When flag1 is false, a new header comes first, titled
     * "today" when flag is true and otherwise with the date of the first record. When flag1 is
     * true, the header of the last HistoryItem already in the list is reused, and it stays null if
     * the last entry is not a HistoryItem. Each record then becomes a HistoryItem whose id uses
     * its index within this section.
     */
    public final void addSectionItems(ArrayList arraylist, boolean flag, int i, ArrayList arraylist1, boolean flag1)
    {
        HistoryDayHeaderItem historyheader = null;
        if(!flag1)
        {
            String s = IdGenerator.makeId(i, "HISTORY_HEADER_ITEM_");
            String s6;
            if(flag)
            {
                s6 = app.getLocalizedString(getActivity(), R.string.today);
            }
            else
            {
                // Needs at least one record. buildSectionItems only calls this with non-empty
                // lists.
                int l = ((HistoryRecord)arraylist.get(0)).dateInSeconds;
                s6 = dateFormat.format(new Date(l * 1000L));
            }
            historyheader = new HistoryDayHeaderItem(s, s6);
            arraylist1.add(historyheader);
        } else
        {
            if(arraylist1 != null && arraylist1.size() > 0)
            {
                Object responsiveitem = arraylist1.get(arraylist1.size() - 1);
                if(responsiveitem instanceof HistoryItem){
                    HistoryItem item = (HistoryItem)responsiveitem;
                    historyheader=item.getHeader();
                }
            }
        }
        if(arraylist1 != null)
        {
            for(int i1 = 0; i1 < arraylist.size(); i1++)
            {
                HistoryRecord historyrecord = (HistoryRecord)arraylist.get(i1);
                String s2 = IdGenerator.makeId(i1, "HISTORY_QUERY_SECTION_ITEM_");
                HistoryItem item=new HistoryItem(s2, historyheader, historyrecord);
                arraylist1.add(item);
            }

        }
    }

    public final void refreshItems()
    {
        FlexibleAdapter flexibleadapter;
        // Sections are built only once. Later calls reuse items, even if the store has changed
        // since then.
        if(items == null)
            buildSectionItems();
        if(mWolframAlphaActivity != null && items != null && items.size() != 0)
            mWolframAlphaActivity.setHasHistoryItems(true);
        ArrayList arraylist = items;
        // Clears the old adapter contents first, so adding at position 0 replaces the list rather
        // than appending to it.
        clearAdapterItems();
        if(adapter != null)
        {
            flexibleadapter = adapter;
            flexibleadapter.addItems(0, arraylist);
        }
        else
        {
            // The first call creates the adapter with the items. Attaching it to the RecyclerView
            // happens elsewhere.
            flexibleadapter = new FlexibleAdapter(arraylist);
            adapter = flexibleadapter;
        }

        if(mWolframAlphaActivity != null && app != null)
            mWolframAlphaActivity.setTitle(app.getLocalizedString(getActivity(), R.string.history));
    }

    public final void clearAdapterItems()
    {
        if(adapter != null)
        {
            // Goes from the last index down to the first, so each removal leaves the lower indices
            // unchanged.
            for(int i = -1 + adapter.getItemCount(); i >= 0; i--)
                adapter.removeItem(i);

        }
    }

    /**
     * Moves the calendar to millis, or keeps its current time when millis is 0, then clears hour,
     * minute and second. Milliseconds are kept, and callers drop them by dividing by 1000.
     */
    public static void truncateToDay(Calendar calendar, long millis)
    {
        if(millis != 0L)
            calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }

    /**
     * When useCache is false, the record takes the query and result of the first stored record
     * with an equal input and assumptions. Arrays.equals treats two null assumption arrays as
     * equal. If there is no store, no match, or useCache is true, the record's own fields are
     * used.
     */
    public static HistoryFragment$HistoryParameters buildParameters(HistoryRecord historyRecord , boolean useCache)
    {
        WolframAlphaBaseApplication wolframalphabaseapplication = WolframAlphaBaseApplication.sharedInstance;
        HistoryStore historyStore = wolframalphabaseapplication.mathEngine;
        if(historyStore != null)
        {
            List mHistoryRecords = historyStore.getRecords();
            if(!useCache)
            {
                // Reuses the query and result of a stored record with the same input and assumptions
                Iterator iterator = mHistoryRecords.iterator();
                while(iterator.hasNext())
                {
                    HistoryRecord obj1 = (HistoryRecord)iterator.next();
                    if(obj1.input.equals(historyRecord.input) && Arrays.equals(obj1.assumptions, historyRecord.assumptions))
                    {
                        historyRecord.waQuery = obj1.waQuery;
                        historyRecord.waQueryResult = obj1.waQueryResult;
                        break;
                    }
                }
            }
        }
        return new HistoryFragment$HistoryParameters(historyRecord.waQuery, historyRecord.waQueryResult, historyRecord.uploadedImageUriString);
    }
}
