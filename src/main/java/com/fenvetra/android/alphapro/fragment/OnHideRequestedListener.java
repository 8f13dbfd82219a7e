/*
 * Hides the owner StepByStepSolutionFragment's progress view with GONE, so it takes no layout
 * space, whenever a hide is requested, whatever delay is passed.
 */
package com.fenvetra.android.alphapro.fragment;

import android.view.View;

import callbacks.HideRequestListener;

public final class OnHideRequestedListener implements HideRequestListener {

    public final StepByStepSolutionFragment owner;

    public OnHideRequestedListener(final StepByStepSolutionFragment fragment) {

        owner = fragment;
    }

    @Override
    public final void onHideRequested(
        final int delayMillis) {

        owner.progressView.setVisibility(View.GONE);
    }
}
