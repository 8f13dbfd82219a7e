/*
 * Starts a purchase from the billing dialog's footer button. On each tap it maps the dialog's
 * billingOption and the shared checked flag to a product id. It then either adds a
 * CreateWolframIdDialogFragment carrying that id as its tag, or posts the id as a fragment result
 * to the parent fragment manager. Last, it dismisses the billing dialog.
 */
package com.fenvetra.android.alphapro.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity;

public final class PurchaseClickListener implements View.OnClickListener {
    public PurchaseClickListener(ProBillingDialogFragment proBillingDialogFragment, boolean[] checked, FragmentActivity hostActivity) {
        this.fragment = proBillingDialogFragment;
        this.checked = checked;
        this.hostActivity = hostActivity;
    }

    public final ProBillingDialogFragment fragment;
    public final boolean[] checked;
    public final FragmentActivity hostActivity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProBillingDialogFragment proBillingDialogFragment = this.fragment;
        int option = proBillingDialogFragment.billingOption;
        boolean[] checked = this.checked;
        String productId;
        // checked[0] true picks the first id of each pair, the one the dialog prices as monthly.
        // Example: option 1 with checked[0] false gives "100297770085". An option outside 0 to 2
        // gives an empty id, which is still passed on.
        switch (option) {
            case 0:
                productId = checked[0] ? "100297770081" : "100297770083";
                break;
            case 1:
                productId = checked[0] ? "100297770084" : "100297770085";
                break;
            case 2:
                productId = checked[0] ? "100297770079" : "100297770080";
                break;
            default:
                productId = "";
                break;
        }
        String source = proBillingDialogFragment.sourceFragment;
        // The create-ID path needs a non-null source other than "ProAccountFragment" and no
        // existing pro purchase. A null source, the account screen or an existing purchase all
        // send the fragment result instead.
        if (source != null && !source.equals("ProAccountFragment") && !proBillingDialogFragment.app.hasProPurchase()) {
            WolframAlphaProActivity activity = (WolframAlphaProActivity) this.hostActivity;
            FragmentManager fragmentManager = proBillingDialogFragment.getParentFragmentManager();
            CreateWolframIdDialogFragment dialogFragment = new CreateWolframIdDialogFragment();
            dialogFragment.setDialogTag(productId);
            // commitAllowingStateLoss lets the transaction run even after the activity's state was
            // saved; the added dialog can then be lost if that state is later restored.
            fragmentManager.beginTransaction()
                    .add(dialogFragment, "CreateYourWolframIDDialogFragment")
                    .setReorderingAllowed(true)
                    .commitAllowingStateLoss();
        } else {
            Bundle bundle = new Bundle();
            // The receiver must listen on this same request key and read this same bundle key to
            // get the id.
            bundle.putString("ProBilling Dialog Fragment Option Name", productId);
            proBillingDialogFragment.getParentFragmentManager().setFragmentResult("ProBilling Dialog Fragment Request Key", bundle);
        }
        // Any exception from dismiss is swallowed, so the click still completes once the ID has been
        // handed on.
        try {
            proBillingDialogFragment.dismiss();
        } catch (Exception unused) {
        }
    }
}
