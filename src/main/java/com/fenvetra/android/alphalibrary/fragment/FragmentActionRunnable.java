/*
 * Runnable that applies one of two UI changes to the HistoryListFragment held by a
 * HistoryLoadTarget. Any nonzero action removes every item from the fragment's adapter, and zero
 * hides the fragment's empty view.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;
import app.loading.HistoryLoadTarget;

public final class FragmentActionRunnable implements Runnable
{
    public final int action;

    public final HistoryLoadTarget holder;

    public FragmentActionRunnable(HistoryLoadTarget fragmentHolder, int action)
    {
        this.action = action;
        holder = fragmentHolder;
    }

    public final void run()
    {
        HistoryListFragment fragment;
        if(action != 0)
        {
            // holder.fragment must be a HistoryListFragment, or the cast throws
            // ClassCastException.
            fragment = (HistoryListFragment)holder.fragment;
            fragment.clearAdapterItems();
            return;
        } else
        {
            ((HistoryListFragment)holder.fragment).emptyView.setVisibility(View.GONE);
            return;
        }
    }
}
