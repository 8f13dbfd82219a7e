package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;

/**
 * Holds one immutable index and nothing else.
 */
public final class SectionHolder {
  public final int index;
  
  public SectionHolder(int index) {
    this.index = index;
  }
  
  private final void handleClick(View view) {
  }
}
