/*
 * Holds a list position, a kind and the fragment that owns the list, and when run toggles the
 * selection of that position in that fragment's adapter.
 */
package app.actions;

import androidx.fragment.app.Fragment;

import com.fenvetra.android.alphalibrary.fragment.FavoritesFragment;
import com.fenvetra.android.alphalibrary.fragment.HistoryListFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Posted after a restore: selects the saved activated position again in the list's adapter
 * (kind 1 favorites, kind 2 history).
 */
public final class IndexedActionRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final Fragment fragment;

    public IndexedActionRunnable(int position, int kind, Fragment fragment) {
        this.position = position;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Only kind 1 is read as favorites; every other kind, not just 2, is cast to
        // HistoryListFragment, so a mismatched fragment throws ClassCastException.
        FlexibleAdapter adapter = kind == 1 ? ((FavoritesFragment) fragment).adapter
                : ((HistoryListFragment) fragment).adapter;
        // Does nothing when the list has no adapter.
        if (adapter != null) {
            adapter.toggleSelection(position);
        }
    }
}
