/*
 * Runs one deferred fragment task on `run()`, chosen by the `action` code given at construction.
 * Code 0 opens the license dialog for the application's pending `FragmentCallback`. Code 1
 * refreshes the layout, and code 2 closes the host activity. Any other code clears the input UI of
 * the topmost `WolframAlphaFragment`, but only while the soft keyboard is hidden. The target
 * fragment is fixed when the object is built.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvetra.android.alphalibrary.FragmentCallback;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.QueryInputView;
import com.fenvetra.android.alphapro.R;

public final class DelayedFragmentAction implements Runnable {
    public final int action;
    public final WolframAlphaFragment fragment;

    public DelayedFragmentAction(WolframAlphaFragment f, int a) {
        action = a;
        fragment = f;
    }

    @Override
    public final void run() {
        // Codes 0, 1 and 2 are matched exactly; every other value, negative ones included, takes
        // the default branch.
        switch (action) {
            case 0: {
                // Shows the unlicensed dialog in its first (non-retry) form
                FragmentCallback fragment_callback = fragment.application.pendingAction;
                WolframAlphaActivity activity = (WolframAlphaActivity) fragment_callback.activity;
                fragment_callback.retryMode = false;
                FragmentManager fm = activity.getSupportFragmentManager();
                // `retryMode` was set false on the line before, so `retry` is false here; the body
                // and the positive label both resolve to the non-retry strings (unlicensed body,
                // buy button).
                boolean retry = fragment_callback.retryMode;
                String body = activity.getString(retry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body);
                String title = activity.getString(R.string.unlicensed_dialog_title), positive = activity.getString(fragment_callback.retryMode ? R.string.retry_button_license : R.string.buy_button_license), negative = activity.getString(R.string.quit_button_license);
                // 5 is the same dialog type number that `FragmentCallbacks.onFragmentResult`
                // handles as the license dialog. There, with `retryMode` false, the positive
                // button opens the store page.
                WolframAlphaActivity.showMessageDialog(fm, body, title, positive, negative, 5);
            } break;
            case 1:
                fragment.refreshLayout();
                break;
            case 2:
                fragment.hostActivity.closeActivity();
                break;
            default: {
                // The reset works on whatever `WolframAlphaFragment` is on top of the host's back
                // stack, which need not be `this.fragment`. Nothing happens when the host or the
                // top fragment is missing.
                WolframAlphaActivity fragmentHostActivity = fragment.hostActivity;
                if (fragmentHostActivity != null) {
                    FragmentManager o0 = fragmentHostActivity.getSupportFragmentManager();
                    Fragment topFragment = WolframAlphaBaseApplication.getTopFragment(o0);
                    if (topFragment instanceof WolframAlphaFragment) {
                        boolean imeVisible;
                        if (topFragment.getActivity() != null && topFragment.getActivity().getWindow() != null) {
                            View decorView = topFragment.getActivity().getWindow().getDecorView();
                            // Null insets, or no window at all, count as a hidden keyboard, so the
                            // reset still runs.
                            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);
                            imeVisible = insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
                        } else {
                            imeVisible = false;
                        }
                        if (!imeVisible) {
                            // Keyboard is hidden: reset the query input of the top fragment
                            WolframAlphaFragment wolframAlphaFragment = (WolframAlphaFragment) topFragment;
                            // Only the `resetInputUi` call depends on the top fragment's host; the
                            // drawable, suggestion and status steps below run regardless.
                            if (wolframAlphaFragment.hostActivity != null) {
                                wolframAlphaFragment.resetInputUi();
                            }
                            QueryInputView inputView = wolframAlphaFragment.queryInput;
                            if (inputView != null) {
                                inputView.setCompoundDrawablesForQueryInputView(true);
                            }
                            ViewGroup container = wolframAlphaFragment.suggestionsLayout;
                            if (container != null) {
                                container.removeAllViews();
                            }
                            wolframAlphaFragment.updateStatusText("", false);
                        }
                    }
                }
            } break;
        }
    }
}
