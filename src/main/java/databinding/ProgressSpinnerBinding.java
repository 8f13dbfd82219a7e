package databinding;

import android.view.View;

import com.fenvetra.android.alphapro.R;

/**
 * View binding of layout/progress_spinner: the spinner, its label and its stop button. Callers cast
 * the views to the types they use.
 */
public final class ProgressSpinnerBinding {
    public final View root;
    public final View progressBar;
    public final View textView;
    public final View extraView;

    private ProgressSpinnerBinding(View root, View progressBar, View textView, View extraView) {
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
