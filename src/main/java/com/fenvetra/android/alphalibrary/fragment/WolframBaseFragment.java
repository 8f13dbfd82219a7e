package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

public class WolframBaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass that calls super.onCreate also gets an options menu right after the base
        // setup.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // The menu is prepared only for a WolframAlphaActivity host that has a custom menu;
        // otherwise it is left unchanged.
        if ((getActivity() != null) && (getActivity() instanceof WolframAlphaActivity) && (((WolframAlphaActivity) getActivity()).shouldHideMenuItems()))
            WolframAlphaActivity.prepareMenu(menu);
    }
}
