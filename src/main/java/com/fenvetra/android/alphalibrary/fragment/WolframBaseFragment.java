package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.w_2;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

public class WolframBaseFragment extends w_2 {

    @Override
    public void A(Bundle savedInstanceState) {
        super.A(savedInstanceState);
        // Every subclass that calls super.A also runs a0 right after the base setup.
        a0();
    }

    @Override
    public final void B(Menu menu) {
        // The menu is prepared only for a WolframAlphaActivity host that has a custom menu;
        // otherwise it is left unchanged.
        if ((j() != null) && (j() instanceof WolframAlphaActivity) && (((WolframAlphaActivity) j()).hasCustomMenu()))
            WolframAlphaActivity.prepareMenu(menu);
    }
}
