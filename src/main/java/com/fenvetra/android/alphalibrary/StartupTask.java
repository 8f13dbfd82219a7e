package com.fenvetra.android.alphalibrary;

import android.content.Context;
import android.os.AsyncTask;

import app.history.HistoryStore;

import com.fenvetra.android.alpha.favorites.FavoritesStore;

/**
 * Started by the application at process start: it makes the history and favorites stores that the
 * screens read (application.mathEngine, application.dataStore) and, when asked, reads the history
 * from its file in the background.
 */
public final class StartupTask extends AsyncTask<Void, Void, Void>
{
    public final WolframAlphaBaseApplication application;
    public final Context context;
    public final boolean loadHistory;

    public StartupTask(WolframAlphaBaseApplication application, Context context, boolean loadHistory)
    {
        this.application = application;
        this.context = context;
        this.loadHistory = loadHistory;
        if (application.mathEngine == null)
        {
            application.mathEngine = new HistoryStore(context);
        }
        if (application.dataStore == null)
        {
            application.dataStore = new FavoritesStore(context);
        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        if (loadHistory)
        {
            application.mathEngine.loadRecords();
        }
        application.dataStore.loadFavorites();
        return null;
    }
}
