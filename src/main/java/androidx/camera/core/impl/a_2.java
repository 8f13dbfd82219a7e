package androidx.camera.core.impl;

import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;
import com.fenvetra.android.alphalibrary.view.QueryInputView;

/**
 * Shows an instant-math value on the status line of the query input's fragment.
 */
public final class a_2 implements Runnable {
    public final QueryInputView view;
    public final String value;

    public a_2(QueryInputView view, String value) {
        this.view = view;
        this.value = value;
    }

    @Override
    public final void run() {
        WolframAlphaFragment fragment = view.resultsFragment;
        if (fragment != null) {
            fragment.updateStatusText(value, true);
        }
    }
}
