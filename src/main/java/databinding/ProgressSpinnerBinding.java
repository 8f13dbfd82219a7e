package databinding;

import android.view.View;

import com.fenvetra.android.alphapro.R;

/**
 * View binding of layout/progress_spinner: the spinner, its label and its stop button; and of
 * layout/query_input_layout (bindQueryBar): the input, its status line and the suggestions. Callers
 * cast the views to the types they use.
 */
public final class ProgressSpinnerBinding {
    public final View root;
    public final View progressBar;
    public final View textView;
    public final View extraView;
    public final View inputView;

    private ProgressSpinnerBinding(View root, View progressBar, View textView, View extraView, View inputView) {
        this.root = root;
        this.progressBar = progressBar;
        this.textView = textView;
        this.extraView = extraView;
        this.inputView = inputView;
    }

    public static ProgressSpinnerBinding bind(View root) {
        return new ProgressSpinnerBinding(root, root.findViewById(R.id.progress_spinner_progressbar),
                root.findViewById(R.id.progress_spinner_text), root.findViewById(R.id.progress_spinner_button), null);
    }

    public static ProgressSpinnerBinding bindQueryBar(View root) {
        return new ProgressSpinnerBinding(root, root.findViewById(R.id.query_input_layout_progressbar),
                root.findViewById(R.id.query_input_layout_status_text),
                root.findViewById(R.id.query_input_layout_suggestions), root.findViewById(R.id.query_input_view));
    }
}
