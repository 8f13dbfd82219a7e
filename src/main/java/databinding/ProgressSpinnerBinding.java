package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetra.android.alphapro.R;

/**
 * View binding of layout/progress_spinner: the spinner, its label and its stop button.
 */
public final class ProgressSpinnerBinding {
    public final View root;
    public final ProgressBar progressBar;
    public final TextView textView;
    public final Button extraView;

    private ProgressSpinnerBinding(View root, ProgressBar progressBar, TextView textView, Button extraView) {
        this.root = root;
        this.progressBar = progressBar;
        this.textView = textView;
        this.extraView = extraView;
    }

    public static ProgressSpinnerBinding bind(View root) {
        return new ProgressSpinnerBinding(root, root.findViewById(R.id.progress_spinner_progressbar),
                root.findViewById(R.id.progress_spinner_text), root.findViewById(R.id.progress_spinner_button));
    }
}
