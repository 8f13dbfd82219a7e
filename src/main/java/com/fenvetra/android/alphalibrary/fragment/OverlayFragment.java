package com.fenvetra.android.alphalibrary.fragment;

/**
 * A screen laid over another one: back closes it and gives the screen below its toolbar again
 * (WolframAlphaProActivity.onBackNavigation).
 */
public class OverlayFragment extends WolframBaseFragment
{
}
