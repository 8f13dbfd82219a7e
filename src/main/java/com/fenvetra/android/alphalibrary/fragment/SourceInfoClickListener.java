/*
 * Opens one source's url in a web fragment titled with the source's name when its row is tapped.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

final public class SourceInfoClickListener implements View.OnClickListener {

  public final SourceInfoFragment fragment;
  
  public final WolframAlphaActivity activity;
  public final String sourceTitle;
  public final String sourceUrl;
  
  public SourceInfoClickListener(SourceInfoFragment fragment, WolframAlphaActivity activity, String sourceUrl, String sourceTitle) {
    this.fragment = fragment;
    this.activity = activity;
    this.sourceUrl = sourceUrl;
    this.sourceTitle = sourceTitle;
  }

  @Override
  public final void onClick(View v) {
    // The fragment's previous web fragment is passed in and the returned one stored back, so all
    // source rows share one slot; resId 0 supplies no raw resource.
    fragment.currentFragment = WolframAlphaActivity.showWebFragment(activity, fragment.currentFragment, activity.getSupportFragmentManager(), sourceUrl, sourceTitle, 0);
  }
}
