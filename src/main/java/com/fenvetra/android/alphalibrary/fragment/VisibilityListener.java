/*
 * Switches a list screen between its empty view and its content when the flexible adapter reports
 * its size. The owner must be a `HistoryLoadTarget`. Kind 0 expects that target's fragment to be a
 * `FavoritesFragment`, and every other kind expects a `HistoryListFragment`; a mismatch throws
 * `ClassCastException`. `view` is the loading progress view.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;

import app.loading.HistoryLoadTarget;

import app.async.SearchListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public final class VisibilityListener implements FlexibleAdapter.OnUpdateListener {
    public final int kind;
    public final View view;
    public final SearchListener owner;

    public VisibilityListener(SearchListener r, View v_, int k) {
        kind = k;
        owner = r;
        view = v_;
    }

    @Override
    public final void onUpdateEmptyView(int adapterSize) {
        switch (kind) {
            case 0: {
                FavoritesFragment fragment = (FavoritesFragment) ((HistoryLoadTarget) owner).fragment;
                View progress_ = view;
                // The progress view is hidden in both branches, so the first size report always
                // ends the loading state. The empty view shows only for size 0.
                if (adapterSize == 0) {
                    progress_.setVisibility(View.GONE);
                    fragment.emptyView.setVisibility(View.VISIBLE);
                } else {
                    progress_.setVisibility(View.GONE);
                    fragment.emptyView.setVisibility(View.GONE);
                }
            } break;
            default: {
                HistoryListFragment fragment = (HistoryListFragment) ((HistoryLoadTarget) owner).fragment;
                View progress_ = view;
                // Same rule as the favorites branch: progress hidden always, empty view shown only
                // when the adapter holds no items.
                if (adapterSize == 0) {
                    progress_.setVisibility(View.GONE);
                    fragment.emptyView.setVisibility(View.VISIBLE);
                } else {
                    progress_.setVisibility(View.GONE);
                    fragment.emptyView.setVisibility(View.GONE);
                }
            } break;
        }
    }
}
