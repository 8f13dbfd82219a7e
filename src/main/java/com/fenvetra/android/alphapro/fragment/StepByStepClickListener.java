/*
 * Handles clicks in a StepByStepSolutionFragment, with the branch fixed by the action code given
 * at construction. Action 0 cuts the list back to its first header and reloads the first pod, and
 * action 1 hides the tooltip. Actions 2 and 4 call resetToolbarAndDeleteTempFiles, and action 3
 * also reruns the top fragment's query. Any other code treats the clicked view as a step button. A
 * next-step label advances to the next pod or shows the next-step buttons, and any other label
 * requests the pod state stored in the view's tag.
 */
package com.fenvetra.android.alphapro.fragment;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.alpha.WAPod;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;
import com.fenvetra.android.alphapro.data.StepByStepSolutionPodStateButtonData;
import app.listeners.StepHeaderItem;

import java.util.ArrayList;
import java.util.Objects;

public final class StepByStepClickListener implements View.OnClickListener {

    public final int action;
    public final StepByStepSolutionFragment owner;

    public StepByStepClickListener(
            final StepByStepSolutionFragment fragment,
            int action)
            {
                this.action = action;
        owner = fragment;
    }

    @Override
    public final void onClick(final View view) {

        switch (action){
            case 0:
                final StepByStepSolutionFragment latest =  owner;
                if (((latest.adapter  != null)) )
                {
                    // Item 0 must be a StepHeaderItem, and requireNonNull throws if it is null.
                    // Its pod and pods are cleared so the header no longer refers to old pods.
                    final StepHeaderItem headerData = (StepHeaderItem) latest.adapter
                            .getItem(0);
                    Objects.requireNonNull(headerData).pod = null;
                    headerData.pods = null;

                    final ArrayList<StepHeaderItem> list = new ArrayList<>();
                    list.add(headerData);
                    // The adapter is rebuilt from this one-item list, dropping every step below
                    // the header.
                    latest.adapter.updateDataSet(list, true);

                    if ((latest.toolTipView != null)) {

                        latest.toolTipView.setVisibility(View.GONE);
                    }

                    // Both are cleared before updateCurrentPod(firstPod) runs, so it starts with
                    // no current pod or items.
                    latest.items = null;
                    latest.currentPod = null;
                    latest.updateCurrentPod(latest.firstPod);
                } break;

            case 1:
                // Requires toolTipView to be set.
                owner.toolTipView.setVisibility(View.GONE);
                break;
            case 2:
                owner.activity.resetToolbarAndDeleteTempFiles();
                break;
            case 3:
                final StepByStepSolutionFragment fragment = this.owner;
                fragment.activity.resetToolbarAndDeleteTempFiles();
                // The top fragment must be a WolframAlphaFragment; its current query is rerun.
                final WolframAlphaFragment topFragment = (WolframAlphaFragment) WolframAlphaBaseApplication
                        .getTopFragment(fragment.activity
                        .getSupportFragmentManager());
                topFragment.runQuery(topFragment.getQueryText(), false);

                break;
            case 4:
                owner.activity.resetToolbarAndDeleteTempFiles();
                break;
            default:
                final StepByStepSolutionFragment owner1 = this.owner;
                // The shown pod is kept for showNextStepButtons below before it is cleared.
                final WAPod shownPod = owner1.currentPod;
                owner1.currentPod = null;
                // The clicked view must be a TextView; its label picks the branch.
                final String buttonText = ((TextView) view).getText()
                        .toString();
                if (owner1.isNextStepText(buttonText)) {

                    owner1.isRefreshingSections = true;
                    // With no pod queued, a running query (queryTaskListener set) leads to
                    // setHeaderVisibility(0); otherwise next-step buttons are built for the pod
                    // that was shown.
                    if (owner1.nextPod == null) {


                        if ((owner1.queryTaskListener != null)) {

                            owner1.setHeaderVisibility(0);
                        } else {

                            owner1.showNextStepButtons(shownPod);
                        }
                    } else {

                        owner1.updateCurrentPod(owner1.nextPod);
                    }
                } else {
                    // Any other label is a pod-state button, and its tag must hold a
                    // StepByStepSolutionPodStateButtonData or the cast throws.
                    owner1.isSubpodMergeDisabled = true;
                    final StepByStepSolutionPodStateButtonData data =
                            (StepByStepSolutionPodStateButtonData) view.getTag();
                    owner1.requestPodState(data, 0);
                }
                break;
        }

    }


}
