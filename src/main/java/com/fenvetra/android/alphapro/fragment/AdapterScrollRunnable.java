/*
 * Runs one of three adapter or scroll updates on a StepByStepSolutionFragment, chosen by the
 * action code given at construction. Action 0 refreshes the last row, and any code other than 0 or
 * 1 refreshes row 0. Action 1 attaches a RecyclerScrollListener, measures the header-plus-title
 * height once, and points firstVisibleItemPosition at the last real item before calling
 * updateSectionPosition. The owner's adapter and recyclerView fields are read when run executes,
 * not when the runnable is built.
 */
package com.fenvetra.android.alphapro.fragment;

import app.listeners.EmptySectionItem;
import scrolling.RecyclerScrollListener;

public final class AdapterScrollRunnable implements Runnable {

    /**
     * Selects the branch in run: 0, 1 or any other value.
     */
    public final int action;
    public final StepByStepSolutionFragment owner;

    public AdapterScrollRunnable(
            final StepByStepSolutionFragment fragment,
            final int action) {

        this.action = action;
        owner = fragment;
    }

    @Override
    public final void run() {

        switch (action){
            case 0:
                // Uses the last position, getItemCount() - 1, which is -1 when the list is empty.
                owner.adapter.notifyItemChanged(owner.adapter.getItemCount() - 1) ;
        break;
            case 1:
                StepByStepSolutionFragment fragment_latest = this.owner;
                // Runs only when the list holds more than getHeaderItems().size() + 1 entries; with 2 headers,
                // at least 4 are needed.
                if (((fragment_latest.adapter  != null)) && (fragment_latest.recyclerView != null) &&
                        fragment_latest.adapter.getItemCount() > fragment_latest.adapter.getHeaderItems()
                        .size() + 1) {
                    // Each run of action 1 adds another listener to the RecyclerView.
                    fragment_latest.recyclerView.addOnScrollListener(new RecyclerScrollListener(1, fragment_latest));
                    // Measured only while the height is still 0, then kept. If there is 1 header and
                    // the children are 120 and 80 high, it becomes 200.
                    if ((fragment_latest.headerPlusTitleHeight == 0)) {

                        if (((fragment_latest.recyclerView.getChildAt(0) != null)) &&
                            (fragment_latest.adapter.getHeaderItems()
                                    .size() == 1)) {

                            fragment_latest.headerPlusTitleHeight = fragment_latest.recyclerView.getChildAt(0)
                                    .getHeight();
                        }

                        // With no headers the title is child 0, so only its height is counted.
                        // With any header the title is child 1. With two or more headers only
                        // child 1 is counted, because the header measurement above needs exactly
                        // one header.
                        int childIndex = 0;
                        if ((fragment_latest.adapter.getHeaderItems()
                                .size() != 0)) {

                            childIndex = 1;
                        }

                        if (((fragment_latest.recyclerView.getChildAt(childIndex) != null))) {

                            fragment_latest.headerPlusTitleHeight +=
                                    fragment_latest.recyclerView.getChildAt(childIndex)
                                            .getHeight();
                        }
                    }

                    // A trailing EmptySectionItem is not a step, so the position steps back one
                    // more. With 6 items and an empty section last, the position becomes 4;
                    // otherwise it is 5.
                    if (fragment_latest.adapter.getItem(
                            fragment_latest.adapter.getItemCount() - 1) instanceof EmptySectionItem) {

                        fragment_latest.firstVisibleItemPosition = fragment_latest.adapter.getItemCount() - 2;
                    } else {

                        fragment_latest.firstVisibleItemPosition = fragment_latest.adapter.getItemCount() - 1;
                    }

                    fragment_latest.updateSectionPosition();
                }
                break;
            default:
                // Any action other than 0 or 1 refreshes the first row, position 0.
                owner.adapter.notifyItemChanged(0);
                break;


        }


    }

}
