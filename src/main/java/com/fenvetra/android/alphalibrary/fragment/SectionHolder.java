package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Holds one immutable index and nothing else. As the adapter's item click listener it lets the
 * row holders receive their clicks (FlexibleViewHolder wires clicks only when the adapter has one);
 * the rows handle the clicks themselves.
 */
public final class SectionHolder implements FlexibleAdapter.OnItemClickListener {
  public final int index;
  
  public SectionHolder(int index) {
    this.index = index;
  }
  
  private final void handleClick(View view) {
  }

  @Override
  public boolean onItemClick(View view, int position) {
    handleClick(view);
    return false;
  }
}
