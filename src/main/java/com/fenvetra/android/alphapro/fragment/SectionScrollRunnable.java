package com.fenvetra.android.alphapro.fragment;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

/**
 * Posted by StepByStepSolutionFragment.updateSectionPosition once the spacer below the current
 * section is sized (kind 2): scrolls that section (firstVisibleItemPosition) up to just below the
 * header and pod title, whose height is the offset.
 */
public final class SectionScrollRunnable implements Runnable {
    public final StepByStepSolutionFragment fragment;
    public final SmoothScrollLinearLayoutManager layoutManager;
    public final int offset;
    public final int kind;

    public SectionScrollRunnable(StepByStepSolutionFragment fragment, SmoothScrollLinearLayoutManager layoutManager,
                                 int offset, int kind) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
        this.offset = offset;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(fragment.firstVisibleItemPosition, offset);
        }
    }
}
