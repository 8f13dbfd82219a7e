/*
 * Handles taps from the pro user onboarding fragment, chosen by kind. Kind 0 opens the ObvaNix
 * view through the fragment's activity, tagged with the fragment's name, but only when the
 * application reports an internet connection. Without one, it shows the no-connection dialog. Any
 * other kind selects drawer item 0 in the activity.
 */
package com.fenvetra.android.alphapro.fragment;

import android.view.View;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;

public final class ObvaNixClickListener implements View.OnClickListener {
    public final int kind;

    public ObvaNixClickListener(ProUserOnBoardingFragment proSignInFragment, int i) {
        this.kind = i;
        this.fragment = proSignInFragment;
    }

    public final ProUserOnBoardingFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        ProUserOnBoardingFragment proSignInFragment = this.fragment;
        switch (i) {
            case 0:
                if (WolframAlphaProApplication.instance.hasInternetConnection()) {
                    proSignInFragment.activity.showObvaNixView("ProUserOnBoardingFragment");
                    return;
                } else {
                    WolframAlphaActivity.showNoConnectionDialog(proSignInFragment.activity.getSupportFragmentManager(), true, proSignInFragment.getActivity());
                    return;
                }
            default:
                proSignInFragment.activity.onDrawerItemSelected(0);
                return;
        }
    }
}
