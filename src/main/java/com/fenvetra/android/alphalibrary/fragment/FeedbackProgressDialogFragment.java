/*
 * Shows an indeterminate progress dialog while feedback is being sent. Cancelling it publishes a
 * fragment result under the key that `FeedbackFragment` listens on, and that listener cancels the
 * pending HTTP call. The dialog uses the localized progress message from the shared application.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphapro.R;

public class FeedbackProgressDialogFragment extends DialogFragment {

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // The key must match the string registered in `FeedbackFragment.onCreate` character for
        // character. The bundle is null, and the listener never reads it.
        getParentFragmentManager().setFragmentResult("FeedbackProgress Dialog Fragment Request Key", null);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The dialog is built on the hosting activity with the progress dialog theme; the `show()`
        // call in `FeedbackFragment` attaches it.
        ProgressDialog mDialog = new ProgressDialog(activity, R.style.ProgressDialogFragmentTheme);

        mDialog.setMessage(WolframAlphaBaseApplication.sharedInstance.getLocalizedString(activity, R.string.feedback_progress_dialog_fragment_message));
        mDialog.setIndeterminate(true);
        mDialog.setProgressStyle(R.style.CustomProgressBarTheme);

        return mDialog;
    }

    @Override
    public final void onStart() {
        // super.onStart shows the dialog; it stays hidden while the activity is gone or finishing.
        super.onStart();
        if ((getActivity() == null) || getActivity().isFinishing())
            requireDialog().hide();
    }
}
