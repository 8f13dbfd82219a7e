/*
 * Handles a tap on one of the two billing option images in the pro billing dialog. It writes the
 * pick into the checked array it shares with the dialog and the purchase listener. It then swaps
 * the checked and unchecked drawables between the two images. When enableButton is set, it also
 * enables the footer button only while the pick differs from initialChecked.
 */
package com.fenvetra.android.alphapro.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvetra.android.alphapro.R;

import databinding.FragProBillingDialogBinding;

public final class BillingOptionClickListener implements View.OnClickListener {
    /**
     * 0 marks the option that sets checked[0] to false; any other value marks the option that sets
     * it to true.
     */
    public final int kind;

    public BillingOptionClickListener(ProBillingDialogFragment proBillingDialogFragment, boolean[] checked, boolean enableButton, Button button, boolean[] initialChecked, FragProBillingDialogBinding views, int i) {
        this.kind = i;
        this.fragment = proBillingDialogFragment;
        this.checked = checked;
        this.enableButton = enableButton;
        this.footerButton = button;
        this.initialChecked = initialChecked;
        this.views = views;
    }

    public final ProBillingDialogFragment fragment;
    /**
     * One-element array owned by the dialog; a write here is seen by the purchase listener when it
     * next runs.
     */
    public final boolean[] checked;
    public final boolean enableButton;
    public final Button footerButton;
    public final boolean[] initialChecked;
    public final FragProBillingDialogBinding views;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.checked[0] = false;
                if (this.enableButton) {
                    // Enabled only if the starting pick was the other option. Example: with
                    // initialChecked[0] true, tapping this option enables the button, and tapping
                    // the other one disables it again.
                    this.footerButton.setEnabled(this.initialChecked[0]);
                }
                // The tapped view is cast to ImageView, so this listener works only on image
                // views.
                ImageView imageView = (ImageView) view;
                imageView.setImageDrawable(this.fragment.app.getDrawable(R.drawable.pro_billing_dialog_checked_vector_drawable));
                ((ImageView) this.views.monthlyImage).setImageDrawable(this.fragment.app.getDrawable(R.drawable.pro_billing_dialog_not_checked_vector_drawable));
                return;
            default:
                this.checked[0] = true;
                if (this.enableButton) {
                    this.footerButton.setEnabled(!this.initialChecked[0]);
                }
                ImageView imageView2 = (ImageView) view;
                imageView2.setImageDrawable(this.fragment.app.getDrawable(R.drawable.pro_billing_dialog_checked_vector_drawable));
                ((ImageView) this.views.annualImage).setImageDrawable(this.fragment.app.getDrawable(R.drawable.pro_billing_dialog_not_checked_vector_drawable));
                return;
        }
    }
}
