/*
 * Runs a query in the background and feeds the result and its pods into a ResultsAdapter.
 * doInBackground runs the query through the app and, for modes 4 and 5, passes the result to the
 * app-wide currentResult. It then publishes progress 1 so that handleProgress replaces or appends
 * the adapter's rows; unless mode is 3, fetchPods then starts one DispatchTask thread per pod and
 * waits for all of them. Updates are dropped while the adapter holds a different result than
 * expectedResult, and the cancelled flag is checked between steps to stop further work.
 */
package app.async;

import android.os.AsyncTask;
import android.util.Log;

import app.adapters.ResultsAdapter;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.view.QueryResultView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class PodLoadTask extends AsyncTask {
    public final ResultsAdapter adapter;
    /**
     * Read between background steps, before each pod thread starts and in loadPod, so setting it
     * stops work at the next check.
     */
    public boolean cancelled;
    public final boolean flag;
    public final int mode;
    /**
     * volatile because doInBackground writes it on the worker thread while handleProgress reads it
     * on the main thread.
     */
    public volatile WAQueryResult result;
    /**
     * The result these updates belong to; it is compared by reference with the adapter's
     * queryResult, not by content.
     */
    public final WAQueryResult expectedResult;
    public final WeakReference viewRef;
    public final WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;

    public PodLoadTask(QueryResultView queryResultView, WAQueryResult wAQueryResult, boolean z6, int i7) {
        // A view without an adapter leaves this null, which turns off every row update in
        // handleProgress.
        this.adapter = (ResultsAdapter) queryResultView.getAdapter();
        this.viewRef = new WeakReference(queryResultView);
        this.expectedResult = wAQueryResult;
        this.flag = z6;
        this.mode = i7;
    }

    /**
     * Static helper taking the task explicitly: it calls b on the pod and publishes 3, which
     * handleProgress turns into a plain notify; when g is non-null it calls f and publishes 3
     * again. A WAException is swallowed, so one pod's failure does not affect the others.
     */
    public static void loadPod(PodLoadTask podLoadTask, WAPod wAPod) {
        WolframAlphaBaseApplication wolframAlphaBaseApplication = podLoadTask.app;
        try {
            if (podLoadTask.cancelled) {
                return;
            }
            WAPodImpl wAPodImpl = (WAPodImpl) wAPod;
            wAPodImpl.b(wolframAlphaBaseApplication.waCallback);
            podLoadTask.publishProgress(new Integer[]{3});
            if (wAPodImpl.g() != null) {
                wAPodImpl.f(wolframAlphaBaseApplication.waCallback);
                podLoadTask.publishProgress(new Integer[]{3});
            }
        } catch (WAException unused) {
        }
    }

    /**
     * Must run after result is set; it stops creating threads once cancelled and joins every
     * started thread, so doInBackground returns only after they all end, and an interrupted join
     * just moves to the next thread.
     */
    public final void fetchPods() {
        WAPod[] wAPodArrC = ((WAQueryResultImpl) this.result).C();
        ArrayList arrayList = new ArrayList(wAPodArrC.length);
        for (WAPod wAPod : wAPodArrC) {
            if (this.cancelled) {
                break;
            }
            Thread thread = new Thread(new DispatchTask(this, 2, wAPod));
            thread.start();
            arrayList.add(thread);
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            try {
                ((Thread) it.next()).join();
            } catch (InterruptedException unused) {
            }
        }
    }

    /**
     * Runs on the main thread through onProgressUpdate: 0 does nothing; 1 installs the result
     * (mode 4 replaces it through updateResults, mode 5 appends its pods, and a null result clears
     * or appends none); every non-zero value ends with notifyDataSetChanged.
     */
    public final void handleProgress(Integer... numArr) {
        WAQueryResult wAQueryResult;
        ResultsAdapter resultsAdapter = this.adapter;
        if (resultsAdapter != null) {
            // Reads queryResult under the adapter's monitor, the same lock onPostExecute takes.
            synchronized (resultsAdapter) {
                wAQueryResult = resultsAdapter.queryResult;
            }
            if (this.expectedResult != wAQueryResult) {
                return;
            }
        }
        // Without an adapter nothing can be redrawn, so all values stop here.
        if (resultsAdapter == null || numArr[0].equals(0)) {
            return;
        }
        if (numArr[0].equals(1)) {
            if (this.result != null) {
                int i7 = this.mode;
                if (i7 == 4) {
                    resultsAdapter.updateResults(this.result, this.flag);
                } else if (i7 == 5) {
                    resultsAdapter.appendPods(((WAQueryResultImpl) this.result).C());
                }
            } else {
                int i9 = this.mode;
                if (i9 == 4) {
                    resultsAdapter.updateResults(null, this.flag);
                } else if (i9 == 5) {
                    resultsAdapter.appendPods(new WAPod[0]);
                }
            }
        }
        resultsAdapter.notifyDataSetChanged();
    }

    // Returns the query result, or the WAException when the query failed.
    @Override
    public final Object doInBackground(Object[] objArr) {
        String[] strArr = (String[]) objArr;
        String str = strArr[0];
        Object objJ = null;
        if (this.cancelled) {
            return null;
        }
        try {
            WeakReference weakReference = this.viewRef;
            if (weakReference != null && weakReference.get() != null) {
                // The query runs with the live view's context and the task's mode.
                this.result = this.app.runQuery(null, str, this.mode, ((QueryResultView) this.viewRef.get()).getContext());
                if (this.cancelled) {
                    return null;
                }
                int i9 = this.mode;
                if (i9 == 4) {
                    WolframAlphaBaseApplication wolframAlphaBaseApplication = this.app;
                    WAQueryResult wAQueryResult = this.result;
                    // Under the app's lock, the new result is given to currentResult through S in
                    // mode 4 or Q in mode 5; this is skipped when currentResult is null.
                    synchronized (wolframAlphaBaseApplication) {
                        WAQueryResult currentResult = wolframAlphaBaseApplication.currentResult;
                        if (currentResult != null) {
                            ((WAQueryResultImpl) currentResult).S(wAQueryResult);
                        }
                    }
                } else if (i9 == 5) {
                    WolframAlphaBaseApplication wolframAlphaBaseApplication = this.app;
                    WAQueryResult wAQueryResult = this.result;
                    synchronized (wolframAlphaBaseApplication) {
                        WAQueryResult currentResult = wolframAlphaBaseApplication.currentResult;
                        if (currentResult != null) {
                            ((WAQueryResultImpl) currentResult).Q(wAQueryResult);
                        }
                    }
                }
                if (this.cancelled) {
                    return null;
                }
                // Progress 1 lets the main thread show the rows before the per-pod work starts;
                // mode 3 stops after this.
                publishProgress(new Integer[]{1});
                if (this.mode != 3) {
                    fetchPods();
                }
            }
        } catch (WAException e7) {
            objJ = e7;
            Log.e("Wolfram|Alpha", "RecalculateGeneralizationRelatedCommonAsyncTask: " + str + "  Exception: " + objJ);
            // Progress 1 is still published on failure, so the adapter gets its update; if
            // runQuery itself threw, result is still null and rows are cleared (mode 4) or nothing
            // is appended (mode 5).
            publishProgress(new Integer[]{1});
        }
        return objJ == null ? this.result : objJ;
    }

    @Override
    public final void onPostExecute(Object obj) {
        int i7 = this.mode;
        WAQueryResult wAQueryResult = this.expectedResult;
        WeakReference weakReference = this.viewRef;
        ResultsAdapter resultsAdapter = this.adapter;
        if (resultsAdapter != null) {
            WAQueryResult wAQueryResult2 = null;
            synchronized (resultsAdapter) {
                wAQueryResult2 = resultsAdapter.queryResult;
            }
            // If the adapter has moved to another result, it is only notified so that it redraws
            // its current data.
            if (wAQueryResult != wAQueryResult2) {
                resultsAdapter.notifyDataSetChanged();
            }
        }
        if (this.cancelled || i7 == 3) {
            return;
        }
        if (i7 == 4 && weakReference != null && weakReference.get() != null) {
            QueryResultView queryResultView = (QueryResultView) weakReference.get();
            return;
        }
        if (i7 == 5 && weakReference != null && weakReference.get() != null && !QueryTask.hasTextResult(wAQueryResult)) {
            QueryResultView queryResultView2 = (QueryResultView) weakReference.get();
        }
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        handleProgress((Integer[]) objArr);
    }
}
