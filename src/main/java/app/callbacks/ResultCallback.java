package app.callbacks;

import app.async.SearchListener;

/**
 * A SearchListener run by HistoryLoadTask: onSearchStarted on the background thread,
 * onSearchFinished on the main thread. Kind 4 is QueryTask's, after a result that is no error:
 * its history entry is written by the history store, which is not in the build yet.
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
    }

    @Override
    public void onSearchFinished() {
    }
}
