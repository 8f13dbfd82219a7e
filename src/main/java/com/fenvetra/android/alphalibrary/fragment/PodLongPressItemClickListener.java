/*
 * Click handler for the list in the long-press dialog. A tap on a row that falls within
 * LongPressDialogFragment's static items list sends that row's string to the owner's parent
 * fragment manager under the long-press request key. The dialog closes after every tap.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

public final class PodLongPressItemClickListener implements AdapterView.OnItemClickListener
{
    public final LongPressDialogFragment owner;
    public final AlertDialog dialog;
    public PodLongPressItemClickListener(LongPressDialogFragment fragment, AlertDialog dialog)
    {
        owner = fragment;
        this.dialog = dialog;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // A position at or past the end of items sends no result, but the dialog is still
        // dismissed.
        if(i < LongPressDialogFragment.items.size())
        {
            Bundle bundle = new Bundle();
            bundle.putString("PodViewLongPress Dialog Fragment Choice Name", (String)LongPressDialogFragment.items.get(i));
            // The parent fragment manager passes the bundle to whichever listener is registered
            // for this key.
            owner.getParentFragmentManager().setFragmentResult("PodViewLongPress Dialog Fragment Request Key", bundle);
        }
        dialog.dismiss();
    }
}
