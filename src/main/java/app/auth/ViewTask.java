/*
 * A Runnable that performs one of a fixed set of UI updates on a query input view, chosen by kind
 * when the task is built.
 */
package app.auth;

import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;
import com.fenvetra.android.alphalibrary.view.QueryInputView;

public final class ViewTask implements Runnable {
    public final int kind;
    public final QueryInputView view;

    public ViewTask(QueryInputView queryInputView, int kind) {
        this.kind = kind;
        this.view = queryInputView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 and 1 both hide the progress bar with visibility 8 (View.GONE). Any other kind
        // clears the results fragment's status text, and does nothing when the view has no results
        // fragment.
        switch (this.kind) {
            case 0:
                this.view.setProgressBarVisibility(8);
                return;
            case 1:
                this.view.setProgressBarVisibility(8);
                return;
            default:
                WolframAlphaFragment wolframAlphaFragment = this.view.resultsFragment;
                if (wolframAlphaFragment != null) {
                    wolframAlphaFragment.updateStatusText("", false);
                    return;
                }
                return;
        }
    }
}
