/*
 * AsyncTask whose mode is set by the constructor used. Given a HistoryListFragment (mode 0), it
 * loads the records of that fragment's history store in the background. Given a SearchListener
 * (mode 1), it calls onSearchStarted on the worker thread and onSearchFinished on the main thread
 * when the work is done.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.AsyncTask;

import app.async.SearchListener;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;

public final class HistoryLoadTask extends AsyncTask
{
    public final int mode;
    /**
     * Holds the fragment or the listener, and mode says which cast is valid.
     */
    public final Object target;

    public HistoryLoadTask(HistoryListFragment histFrag)
    {
        super();
        mode = 0;
        target = histFrag;
    }
    public HistoryLoadTask(SearchListener taskListener)
    {
        super();
        mode = 1;
        String as[] = WolframAlphaBaseApplication.LOCATION_PERMISSIONS;
        target = taskListener;
    }

    public final Object doInBackground(Object aobj[])
    {
        // Every mode other than 0 is treated as a SearchListener, so the listener must tolerate
        // being called off the main thread.
        switch(mode)
        {
            case 0:
                ((HistoryListFragment)target).historyStore.loadRecords();
                break;
            default:
                ((SearchListener)target).onSearchStarted();
                break;
        }
        return null;
    }

    public void onPostExecute(Object obj)
    {
        // Mode 0 has no post step and uses AsyncTask's default handling.
        switch(mode)
        {
            case 1:
                ((SearchListener)target).onSearchFinished();
                return;
        }
        super.onPostExecute(obj);
    }
}
