package app.tabs;

import com.fenvetra.android.alphalibrary.view.QueryInputView;

import androidx.camera.core.impl.a_2;

import app.auth.ViewTask;
import s8.NativeLibrary;

/**
 * Works out the instant-math value of the query input's text off the main thread, with the
 * native library, to digits significant digits (exact: only a value that needs no rounding). The
 * status line then shows "= value", or is cleared when the text has none. A worker interrupted by
 * newer text posts nothing.
 */
public final class TabConfigurator implements Runnable {
    public final QueryInputView view;
    public final String input;
    public final int digits;
    public final boolean exact;

    public TabConfigurator(QueryInputView view, String input, int digits, boolean exact) {
        this.view = view;
        this.input = input;
        this.digits = digits;
        this.exact = exact;
    }

    @Override
    public final void run() {
        NativeLibrary nativeLibrary = view.wolframApp.nativeLibrary;
        String value = nativeLibrary.calculate(input, digits, exact);
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        if (value != null) {
            view.pendingUpdate = new a_2(view, value);
            view.mainHandler.post(view.pendingUpdate);
        } else {
            view.pendingRefresh = new ViewTask(view, 2);
            view.mainHandler.post(view.pendingRefresh);
        }
    }
}
