package app.listeners;

import app.camera.AdapterHolder;

import android.view.View;
import android.widget.AdapterView;

import com.fenvetra.alpha.WAPodState;
import com.fenvetra.android.alphapro.data.StepByStepSolutionPodStateButtonData;
import com.fenvetra.android.alphapro.fragment.StepByStepSolutionFragment;

public final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int selectedPosition;
    public final StepHeaderItem headerItem;

    /**
     * selectedPosition is the spinner position at bind time. Spinner also reports its initial
     * selection, and comparing against this keeps that report from requesting a new state.
     */
    public SpinnerItemSelectedListener(StepHeaderItem stepHeaderItem, int selectedPosition) {
        headerItem = stepHeaderItem;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // selecting the position that is already selected does nothing
        if (selectedPosition != pos) {
            // The holder's content must be a StepByStepSolutionFragment and the parent's tag a
            // WAPodState, as StepHeaderItem sets them, or these casts throw.
            final AdapterHolder fragment = headerItem.callback;
            WAPodState podState = (WAPodState) parent.getTag();
            StepByStepSolutionFragment callback = (StepByStepSolutionFragment) fragment.getContent();
            callback.currentPod = null;
            callback.requestPodState(new StepByStepSolutionPodStateButtonData(podState, "StepByStepSolutionPodId"), pos);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
