package scrolling;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvetra.android.alphapro.fragment.StepByStepSolutionFragment;

/**
 * Scroll listener of the step-by-step list (kind 1): until the first visible section has been
 * laid out (hasVisibleFirstItem), each scroll tries again to size the spacer below it.
 */
public final class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final StepByStepSolutionFragment fragment;

    public RecyclerScrollListener(int kind, StepByStepSolutionFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (kind == 1 && !fragment.hasVisibleFirstItem && fragment.recyclerView != null) {
            fragment.updateSectionPosition();
        }
    }
}
