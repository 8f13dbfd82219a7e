package app.callbacks;

import app.async.QueryTask;
import app.async.SearchListener;
import app.history.HistoryStore;

import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;

/**
 * A SearchListener run by HistoryLoadTask: onSearchStarted on the background thread,
 * onSearchFinished on the main thread. Kind 4 is QueryTask's, after a result that is no error:
 * its query and result are saved as the newest history record.
 */
public final class ResultCallback implements SearchListener {
    public final int kind;
    public final Object target;

    public ResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSearchStarted() {
        if (kind == 4) {
            QueryTask task = (QueryTask) target;
            HistoryStore store = WolframAlphaBaseApplication.sharedInstance.mathEngine;
            if (store != null && task.query != null) {
                store.addRecord(new HistoryRecord(task.query, task.queryResult, null));
            }
        }
    }

    @Override
    public void onSearchFinished() {
    }
}
