/*
 * Handles taps on three parts of the pro billing dialog, chosen by kind. Kind 0 is the close view
 * and only dismisses the dialog. Kind 1 opens the terms of use page, and any other value opens the
 * privacy policy page. Both pages open through showWebFragment with a localized URL and label from
 * the application, after the dialog is dismissed.
 */
package com.fenvetra.android.alphapro.fragment;

import android.view.View;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;

public final class TermsPrivacyClickListener implements View.OnClickListener {
    public final int kind;
    public final ProBillingDialogFragment fragment;

    public TermsPrivacyClickListener(ProBillingDialogFragment proBillingDialogFragment, int i) {
        this.kind = i;
        this.fragment = proBillingDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.fragment.dismiss();
                return;
            case 1:
                {
                    ProBillingDialogFragment proBillingDialogFragment = this.fragment;
                    WolframAlphaBaseApplication wolframAlphaBaseApplication = proBillingDialogFragment.app;
                    // dismiss() runs before the page opens. The page then opens only if getActivity()
                    // is still non-null, so a fragment that has already lost its activity just
                    // skips the page.
                    proBillingDialogFragment.dismiss();
                    if (proBillingDialogFragment.getActivity() != null) {
                        WolframAlphaActivity.showWebFragment(proBillingDialogFragment.getActivity(), null, proBillingDialogFragment.getActivity().getSupportFragmentManager(), wolframAlphaBaseApplication.getLocalizedString(proBillingDialogFragment.getActivity(), R.string.terms_of_use_url), wolframAlphaBaseApplication.getLocalizedString(proBillingDialogFragment.getActivity(), R.string.terms_of_use_label), 0);
                    }
                    return;
                }
            default:
                {
                    ProBillingDialogFragment proBillingDialogFragment2 = this.fragment;
                    WolframAlphaBaseApplication wolframAlphaBaseApplication2 = proBillingDialogFragment2.app;
                    // Same order as the terms case: dismiss first, then open the privacy page only
                    // while getActivity() still returns an activity.
                    proBillingDialogFragment2.dismiss();
                    if (proBillingDialogFragment2.getActivity() != null) {
                        WolframAlphaActivity.showWebFragment(proBillingDialogFragment2.getActivity(), null, proBillingDialogFragment2.getActivity().getSupportFragmentManager(), wolframAlphaBaseApplication2.getLocalizedString(proBillingDialogFragment2.getActivity(), R.string.privacy_policy_url), wolframAlphaBaseApplication2.getLocalizedString(proBillingDialogFragment2.getActivity(), R.string.privacy_policy), 0);
                    }
                    return;
                }
        }
    }
}
