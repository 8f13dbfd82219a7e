package com.fenvetra.android.alphapro.fragment;

import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment;
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity;

/**
 * The onboarding screen's fragment type: ObvaNixClickListener is built for it and opens the Pro
 * offer or the main Pro screen through its activity. No screen of the app creates it.
 */
public class ProUserOnBoardingFragment extends WolframBaseFragment {

    public WolframAlphaProActivity activity;
}
