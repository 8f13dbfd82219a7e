package stepbystep;

import android.view.View;

import app.holders.PodEntry;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity;
import com.fenvetra.android.alphapro.data.StepByStepSolutionPodStateButtonData;
import com.fenvetra.android.alphapro.fragment.StepByStepSolutionFragment;

/**
 * Click on a pod's step-by-step state button (PodView). Kind 0 (Pro) opens the step-by-step
 * screen for the pod state tagged on the button (the clicked view); kind 1 opens the
 * upsell with the step-by-step screen as its source.
 */
public final class ProStepByStepClickListener implements View.OnClickListener {
    public final WolframAlphaProActivity activity;
    public final int kind;

    public ProStepByStepClickListener(WolframAlphaProActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind != 0) {
            activity.showObvaNixView("StepByStepSolutionFragment");
            return;
        }
        PodEntry entry = (PodEntry) view.getTag();
        StepByStepSolutionFragment fragment = new StepByStepSolutionFragment();
        fragment.buttonData = new StepByStepSolutionPodStateButtonData(entry.podState, "StepByStepSolutionPodId");
        activity.setStepByStepFragment(fragment);
        WolframAlphaActivity.addFragment(activity.mainFragmentManager, fragment, "StepByStepSolutionFragment");
    }
}
