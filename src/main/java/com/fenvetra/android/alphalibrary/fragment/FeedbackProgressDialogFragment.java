package com.fenvetra.android.alphalibrary.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphapro.R;

import host.FragmentHostActivity;

/**
 * Shows an indeterminate progress dialog while feedback is being sent.
 */
public class FeedbackProgressDialogFragment extends androidx.fragment.app.o_2 {

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling sends a null result under the key that FeedbackFragment listens on.
        n().Z(null, "FeedbackProgress Dialog Fragment Request Key");
    }

    @Override
    public final Dialog f0(Bundle savedInstanceState) {
        FragmentHostActivity activity = j();
        ProgressDialog mDialog = new ProgressDialog(activity, R.style.ProgressDialogFragmentTheme);

        mDialog.setMessage(WolframAlphaBaseApplication.sharedInstance.localizedString(activity, R.string.feedback_progress_dialog_fragment_message));
        mDialog.setIndeterminate(true);
        mDialog.setProgressStyle(R.style.CustomProgressBarTheme);

        return mDialog;
    }

    @Override
    public final void N() {
        // Skips super.N when there is no activity or the activity is finishing.
        if ((j() != null) && !j().isFinishing())
            super.N();
    }
}
