/*
 * Builds the app's message dialog from an arguments bundle and reports each button click in two
 * ways. newInstance stores everything in the fragment's arguments, and onCreateDialog and onClick
 * read those arguments back, so a fragment recreated by the system shows the same dialog and
 * reports the same type. Both readers use requireArguments, so the fragment must be made through
 * newInstance.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

/**
 * The app's message dialog. A button click goes out as the fragment result "common dialog fragment
 * request key" (position -1 positive, -2 negative, and the dialog's type) and to the activity's
 * onDialogButtonClicked. An empty button label leaves that button out.
 */
public class CommonDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * The values go into the arguments rather than fields because the fragment manager keeps
     * arguments when it recreates the fragment.
     */
    public static CommonDialogFragment newInstance(String message, String title, String positive, String negative, int type) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("title", title);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putInt("type", type);
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(args.getString("message"))
                .setTitle(args.getString("title"));
        // The two-argument getString returns the default when the key is missing or holds null, so
        // a null label also leaves the button out.
        if (!"".equals(args.getString("positive", ""))) {
            builder.setPositiveButton(args.getString("positive"), this);
        }
        if (!"".equals(args.getString("negative", ""))) {
            builder.setNegativeButton(args.getString("negative"), this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The type comes from the arguments and not from a field, so it is still right after
        // recreation.
        int type = requireArguments().getInt("type");
        Bundle result = new Bundle();
        result.putInt("common dialog fragment position", which);
        result.putInt("common dialog fragment type", type);
        // The fragment result is posted first and on every click, even when the activity below is
        // not a WolframAlphaActivity.
        getParentFragmentManager().setFragmentResult("common dialog fragment request key", result);
        // With any other host activity, only the fragment result carries the click.
        if (getActivity() instanceof WolframAlphaActivity) {
            ((WolframAlphaActivity) getActivity()).onDialogButtonClicked(which, type);
        }
    }
}
