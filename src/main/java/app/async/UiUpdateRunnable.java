/*
 * A Runnable whose action number chooses one UI change for a QueryTask. Actions 0 and 1 show the
 * connecting or computing label through showProgress, 2 refreshes the host activity's fragments, 3
 * sets the communicating label on the progress text, and every other value fades out the previous
 * query's rows. Each action reads the owner's activityRef, progressTextRef, fragment and adapter
 * when it runs rather than when it is created, so a posted instance acts on their state at that
 * moment.
 */
package app.async;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.adapters.ResultsAdapter;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;
import com.fenvetra.android.alphapro.R;

public final class UiUpdateRunnable implements Runnable {
    public final int action;
    public final QueryTask owner;

    public UiUpdateRunnable(QueryTask queryTask, int i7) {
        this.action = i7;
        this.owner = queryTask;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                QueryTask queryTask = this.owner;
                // Expects activityRef to still hold the activity when this runs.
                queryTask.showProgress(queryTask.state.getLocalizedString((Context) queryTask.activityRef.get(), R.string.connecting_label));
                break;
            case 1:
                QueryTask queryTask2 = this.owner;
                queryTask2.showProgress(queryTask2.state.getLocalizedString((Context) queryTask2.activityRef.get(), R.string.computing_label));
                break;
            case 2:
                QueryTask queryTask3 = this.owner;
                WolframAlphaFragment wolframAlphaFragment = queryTask3.fragment;
                // keepAlive only decides the boolean passed to updateFragments; both branches use
                // the fragment's host activity.
                if (queryTask3.keepAlive) {
                    WolframAlphaActivity fragmentHostActivity = wolframAlphaFragment.hostActivity;
                    WolframAlphaActivity.updateFragments(fragmentHostActivity, fragmentHostActivity.getSupportFragmentManager(), true);
                    break;
                } else {
                    WolframAlphaActivity fragmentHostActivity2 = wolframAlphaFragment.hostActivity;
                    WolframAlphaActivity.updateFragments(fragmentHostActivity2, fragmentHostActivity2.getSupportFragmentManager(), false);
                    break;
                }
            case 3:
                ((TextView) this.owner.progressTextRef.get()).setText(R.string.communicating_label);
                break;
            default:
                ResultsAdapter resultsAdapter = this.owner.adapter;
                if (resultsAdapter != null) {
                    Animation animationLoadAnimation = AnimationUtils.loadAnimation(WolframAlphaBaseApplication.sharedInstance, R.anim.fade_oldquery);
                    // Starts at index 1, so row 0 is not faded; null slots are skipped, and one
                    // Animation instance is shared by all rows.
                    for (int i7 = 1; i7 < resultsAdapter.row.length; i7++) {
                        View view = resultsAdapter.row[i7];
                        if (view != null) {
                            view.startAnimation(animationLoadAnimation);
                        }
                    }
                    break;
                }
                break;
        }
    }
}
