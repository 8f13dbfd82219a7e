/*
 * Shows the saved favorites list and builds queries from favorite records. On view creation it
 * finds the recycler and empty views, tints the loading spinner and starts a `HistoryLoadTask`.
 * That task gets a `HistoryLoadTarget`, which holds this fragment, a main-thread handler and the
 * progress view; loading and later empty-view switching happen there. `activatedPosition` is the
 * only state carried across recreation, and -1 means no position.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvetra.alpha.impl.WAPodStateImpl;
import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alphalibrary.DrawableTintUtils;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;

import app.loading.HistoryLoadTarget;

import com.fenvetra.android.alpha.favorites.FavoritesStore;

import app.actions.IndexedActionRunnable;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;

public class FavoritesFragment extends WolframBaseFragment {
    /**
     * Copies the record into a new `WAQueryImpl` built on the shared application's engine. The
     * input goes in first, then each assumption in array order, then one `WAPodStateImpl` per
     * index. `assumptions` and `podStateInputs` must be non-null, because the loops over them
     * would throw. `podStateIDs` must be at least as long as `podStateInputs`. For example, inputs
     * of length 2 pair index 0 with ID 0 and index 1 with ID 1.
     */
    public static WAQueryImpl buildQuery(FavoritesRecord r) {
        String input = r.input, assumptions[] = r.assumptions, podInputs[] = r.podStateInputs;
        long[] podIDs = r.podStateIDs;
        WAQueryImpl query = new WAQueryImpl(WolframAlphaBaseApplication.sharedInstance.getEngine(), false);
        query.F(input);
        for (String assumption : assumptions) {
            query.b(assumption);
        }
        for (int i = 0; i < podInputs.length; i++) {
            query.f(new WAPodStateImpl(podInputs[i], podIDs[i]));
        }
        return query;
    }

    public final WolframAlphaBaseApplication app;
    public View contentView;
    public ArrayList records;
    public eu.davidea.flexibleadapter.FlexibleAdapter adapter;
    public WolframAlphaActivity activity;
    public FavoritesStore recordAdapter;
    public RecyclerView recyclerView;
    public View emptyView;
    /**
     * -1 is the "nothing activated" marker. It is set in the constructor and replaced only by a
     * restored value.
     */
    public int activatedPosition;

    public FavoritesFragment() {
        activatedPosition = -1;
        app = WolframAlphaBaseApplication.sharedInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String activatedPositionKey = "activated_position";

            if (savedInstanceState.containsKey(activatedPositionKey)) {
                // Applied 1000 ms after the loader target has made the adapter and filled the list.
                activatedPosition = savedInstanceState.getInt(activatedPositionKey);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frag_favorites_recycler_view, container, false);

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        String activatedPositionKey = "activated_position";

        // Skipping the key when nothing is activated means `onCreate` finds no key after
        // recreation and leaves the field at -1.
        if (activatedPosition != -1) {
            outState.putInt(activatedPositionKey, activatedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // `activity` may be null if the fragment is detached. The toolbar restore and the view
        // setup below each check for that on their own.
        activity = (WolframAlphaActivity) getActivity();
        if (activity != null) {
            activity.restoreToolbar();
        }
        if (getActivity() != null) {
            recyclerView = contentView.findViewById(R.id.favorites_recycler_view);
            emptyView = contentView.findViewById(R.id.favorites_fragment_empty_favorites_history_view);
            // The empty view stays hidden until the load reports how many items the adapter holds.
            emptyView.setVisibility(View.GONE);
            ((ImageView) emptyView.findViewById(R.id.empty_favorites_history_imageView)).setImageDrawable(app.getDrawable(R.drawable.empty_favorites_vector_drawable));
            ((TextView) emptyView.findViewById(R.id.empty_favorites_history_textView)).setText(app.getLocalizedString(getActivity(), R.string.empty_favorites_text));
            // `progressBar` is the container; the spinner and its caption are looked up inside it.
            View progressBar = contentView.findViewById(R.id.favorites_progress_spinner_webview), progressBar_ = progressBar.findViewById(R.id.progressbar_webview);
            DrawableTintUtils.setTint(((ProgressBar) progressBar_).getIndeterminateDrawable(), app.getColor(R.color.progressbar_history_color));
            ((TextView) progressBar.findViewById(R.id.progressbar_text_webview)).setText(app.getLocalizedString(getActivity(), R.string.loading_favorites));
            recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);

            final View progress_ = progressBar;
            // The no-argument `Handler` binds to the current thread's looper. `onViewCreated` runs
            // on the main thread, so posts from the load target land on the UI thread.
            Handler handler = new Handler();
            final HistoryLoadTarget worker = new HistoryLoadTarget(this, handler, progress_, 15, false);

            // The task takes no parameters, so an empty `Void` array is passed.
            new HistoryLoadTask(worker).execute(new Void[0]);
        }
    }
}
