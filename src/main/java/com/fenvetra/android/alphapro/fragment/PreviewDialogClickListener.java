/*
 * Handles the buttons of a MathPhotoInputErrorDialogFragment, using the action code chosen at
 * construction. Every action ends by dismissing the dialog through dismissAndNotify. Action 0
 * first starts image processing on the current preview fragment, if there is one. Actions 1 and 5
 * first post an empty fragment result under the take-a-new-photo request key.
 */
package com.fenvetra.android.alphapro.fragment;

import android.os.Bundle;
import android.view.View;

public final class PreviewDialogClickListener implements View.OnClickListener {

    public final int action;
    public final MathPhotoInputErrorDialogFragment owner;

    public PreviewDialogClickListener(
            final MathPhotoInputErrorDialogFragment fragment,
            int action)
            {
                this.action = action ;
                owner = fragment;
    }

    @Override
    public final void onClick(final View view) {

        switch (action){
            case 0:
                final MathPhotoInputChildFragment fragment_latest = owner.getCurrentPreviewFragment();
                if (fragment_latest != null) {

                    fragment_latest.startImageProcessing();
                }
                owner.dismissAndNotify();
                break;
            case 3:
            case 2:
            case 4:
                owner.dismissAndNotify();
                break;
            case 1:
            case 5:
                // The result goes to the parent fragment manager, so only a listener registered
                // there for this exact key string receives it; the Bundle carries no data.
                owner.getParentFragmentManager().setFragmentResult(
                        "MathPreviewDialogFragment Take a new photo Request Key",
                        new Bundle());
                owner.dismissAndNotify();
                break;
            default:
                owner.dismissAndNotify();
                break;

        }
    }



}
