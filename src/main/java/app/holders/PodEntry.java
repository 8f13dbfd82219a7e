package app.holders;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetra.alpha.WAPodState;

/**
 * The tag of a pod-state button or spinner: the state to submit, the pod's list position and id,
 * and the views QueryTask shows its progress on (any of them may be null).
 */
public final class PodEntry {
    public final WAPodState podState;
    public final int position;
    public final String podId;
    public final ProgressBar progressBar;
    public final ImageView buttonIcon;
    public final ImageView checkIcon;
    public final TextView label;
    public final ProgressBar secondaryProgressBar;

    public PodEntry(WAPodState podState, int position, String podId, ProgressBar progressBar, ImageView buttonIcon,
                    ImageView checkIcon, TextView label, ProgressBar secondaryProgressBar) {
        this.podState = podState;
        this.position = position;
        this.podId = podId;
        this.progressBar = progressBar;
        this.buttonIcon = buttonIcon;
        this.checkIcon = checkIcon;
        this.label = label;
        this.secondaryProgressBar = secondaryProgressBar;
    }
}
