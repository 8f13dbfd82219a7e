package m8;

import android.view.View;

/**
 * View binding of a three-view block of the step-by-step screen (its empty/error view and its
 * progress view): the views found in onCreateView, handed on as they are. kind tells the blocks
 * apart.
 */
public final class HistoryStore {
    public final View primaryView;
    public final View textView;
    public final View secondaryView;
    public final int kind;

    public HistoryStore(View primaryView, View textView, View secondaryView, int kind) {
        this.primaryView = primaryView;
        this.textView = textView;
        this.secondaryView = secondaryView;
        this.kind = kind;
    }
}
