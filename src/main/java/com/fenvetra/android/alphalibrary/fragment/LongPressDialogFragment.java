/*
 * Shows a Material alert dialog whose whole content is a ListView filled from the static items
 * list, and sends item taps to PodLongPressItemClickListener together with this fragment and the
 * built dialog. Callers must assign items before the dialog is created, because it is read only in
 * onCreateDialog; when it is null the list gets no adapter and shows nothing. The cancel and
 * dialog-button callbacks do nothing, and dismiss is dropped once the host activity is gone or
 * finishing.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.fenvetra.android.alphapro.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * DialogFragment to show pod view long press dialog.
 */
public class LongPressDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Static, so every instance shares it, and its raw element type means ArrayAdapter will render
     * each element with toString.
     */
    public static ArrayList items = null;

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * The click listener is attached after create() because it needs the finished dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog dialog;
        Activity activity = getActivity();
        ListView listView;
        Objects.requireNonNull(activity);
        // Inflated with no parent, so the layout's root view must itself be the ListView or the
        // cast below throws ClassCastException.
        View rootView = activity.getLayoutInflater().inflate(R.layout.frag_podview_longpress_dialog, null, false);
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        listView = (ListView) rootView;
        if (items != null) {
            // The item layout must be a TextView at its root, since this ArrayAdapter constructor
            // takes no separate text view id.
            listView.setAdapter(new ArrayAdapter(activity, R.layout.frag_podview_longpress_item_list_view_dialog, items));
        }
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity);
        builder.setView(listView);
        dialog = builder.create();
        listView.setOnItemClickListener(new PodLongPressItemClickListener(this, dialog));
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }

    @Override
    public void dismiss() {
        // super.dismiss() runs only while getActivity() returns an Activity that is not finishing; otherwise the
        // call is dropped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        super.dismiss();
    }
}
