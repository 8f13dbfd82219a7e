/*
 * Recolours a dialog's positive and negative buttons with the custom alert button colour once the
 * dialog is shown.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.content.DialogInterface;

import com.fenvetra.android.alphapro.R;

final public class AlertDialogShowListener implements DialogInterface.OnShowListener {
  public final AlertDialogFragment fragment;
  
  public AlertDialogShowListener(AlertDialogFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final void onShow(DialogInterface dialogInterface) {
    // Both buttons are fetched through dialog.d(...) and coloured from j()'s getColor; when j()
    // returns null, they keep their default colour.
    if (fragment.j() != null) {
      fragment.dialog.d(DialogInterface.BUTTON_NEGATIVE).setTextColor(fragment.j().getColor(R.color.customAlertDialog_buttonTextColor));
      fragment.dialog.d(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.j().getColor(R.color.customAlertDialog_buttonTextColor));
    }
  }
}
