package app.loading;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.actions.IndexedActionRunnable;
import app.async.SearchListener;
import app.items.FavoritesQueryItem;

import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alpha.favorites.FavoritesStore;
import com.fenvetra.android.alphalibrary.fragment.FavoritesFragment;
import com.fenvetra.android.alphalibrary.fragment.HistoryListFragment;
import com.fenvetra.android.alphalibrary.fragment.VisibilityListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;

/**
 * Loads the history (kind 16) or favorites (kind 15) list for its fragment: the items are built
 * in the background (HistoryLoadTask mode 1), then handed to the fragment's adapter on the main
 * thread, with a VisibilityListener that hides the spinner and shows the empty view. It also
 * answers the adapter's item clicks, so the rows' holders get their taps and long presses.
 */
public final class HistoryLoadTarget implements SearchListener, FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.OnItemLongClickListener {
    public final Fragment fragment;
    public final Handler handler;
    public final View progress;
    public final int kind;
    public final boolean flag;

    public HistoryLoadTarget(Fragment fragment, Handler handler, View progress, int kind, boolean flag) {
        this.fragment = fragment;
        this.handler = handler;
        this.progress = progress;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void onSearchStarted() {
        if (kind == 15) {
            FavoritesFragment favorites = (FavoritesFragment) fragment;
            FavoritesStore store = favorites.app.dataStore;
            ArrayList items = new ArrayList();
            if (store != null) {
                for (int i = store.entries.size() - 1; i >= 0; i--) {
                    FavoritesRecord record = store.getEntry(i);
                    items.add(new FavoritesQueryItem(app.insets.IdGenerator.makeId(i, "FAVORITES_QUERY_ITEM_"), record));
                }
            }
            favorites.records = items;
        } else {
            ((HistoryListFragment) fragment).buildSectionItems();
        }
    }

    @Override
    public void onSearchFinished() {
        if (!fragment.isAdded()) {
            return;
        }
        FlexibleAdapter adapter;
        if (kind == 15) {
            FavoritesFragment favorites = (FavoritesFragment) fragment;
            favorites.adapter = new FlexibleAdapter(favorites.records);
            adapter = favorites.adapter;
            favorites.recyclerView.setAdapter(adapter);
            adapter.addListener(new VisibilityListener(this, progress, 0));
            if (favorites.activatedPosition != -1) {
                favorites.recyclerView.postDelayed(new IndexedActionRunnable(favorites.activatedPosition, 1, favorites), 1000L);
            }
        } else {
            HistoryListFragment history = (HistoryListFragment) fragment;
            history.refreshItems();
            adapter = history.adapter;
            history.historyRecyclerView.setAdapter(adapter);
            adapter.addListener(new VisibilityListener(this, progress, 1));
            if (history.activatedPosition != -1) {
                history.historyRecyclerView.postDelayed(new IndexedActionRunnable(history.activatedPosition, 2, history), 1000L);
            }
        }
        // Multiple selection, for the selection mode's delete.
        adapter.setMode(2);
        adapter.addListener(this);
    }

    /** The holders do the work; false leaves the activation to them. */
    @Override
    public boolean onItemClick(View view, int position) {
        return false;
    }

    @Override
    public void onItemLongClick(int position) {
    }
}
