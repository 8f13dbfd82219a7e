/*
 * Long-press handler that opens the pod menu for the stored view group through the host activity's
 * main fragment, and every mode value takes the same default branch.
 */
package app.pod.view;

import android.view.View;
import android.view.ViewGroup;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

@SuppressWarnings("ClassCanBeRecord")
public final class PodLongClickListener
        implements View.OnLongClickListener {

    public final int mode;
    public final WolframAlphaActivity activity;
    public final ViewGroup group;

    public PodLongClickListener (final WolframAlphaActivity activity, final ViewGroup group,
                                 final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.group = group;
    }

    @Override
    public final boolean onLongClick (final View view) {
        switch (mode) {
            default:
                // Every mode opens the pod menu for the group
                if (activity != null && activity.getMainFragment() != null) {
                    activity.getMainFragment().showPodMenu (group);
                }
                // Returning true consumes the long press even when the activity or its fragment is
                // null and no menu opens.
                return true;
        }
    }
}
