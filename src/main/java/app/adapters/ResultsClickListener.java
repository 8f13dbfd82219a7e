/*
 * Turns a click on one of the result list's fixed rows into an action, reaching the adapter's
 * fragment, its host activity and the application, with kind choosing which action runs.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alpha.favorites.FavoritesStore;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;
import com.fenvetra.android.alphapro.R;

/**
 * Click listener of the result list's own rows: 0 the formula card opens the assumptions screen,
 * 1 "powered by" opens its web page, 2 adds the current query to the favorites, 3 shares the
 * result.
 */
public final class ResultsClickListener implements View.OnClickListener {

    public final ResultsAdapter adapter;
    public final int kind;

    public ResultsClickListener(ResultsAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        WolframAlphaFragment fragment = this.adapter.fragment;
        WolframAlphaActivity activity = fragment.hostActivity;
        // With no host activity, every click is ignored, including share, even though sharing
        // itself never uses the activity.
        if (activity == null) {
            return;
        }
        WolframAlphaBaseApplication application = this.adapter.context;
        switch (this.kind) {
            case 0:
                WolframAlphaActivity.showAssumptions(activity, activity.getSupportFragmentManager(), true);
                break;
            case 1:
                // The returned web fragment is stored back on the fragment so the next click
                // passes it in again; the clicked row must be a TextView, since its text goes
                // along with the URL.
                fragment.webFragment = WolframAlphaActivity.showWebFragment(activity, fragment.webFragment, activity.getSupportFragmentManager(),
                        application.getString(R.string.powered_by_url), ((TextView) view).getText().toString(), 0);
                break;
            case 2: {
                WAQuery query = application.getCurrentQuery();
                FavoritesStore store = application.dataStore;
                // Leaves everything unchanged when there is no current query, no store, or the
                // query is already a favorite, so repeated clicks never add a duplicate.
                if (query == null || store == null || fragment.queryInput.isQueryInFavorites()) {
                    break;
                }
                store.addFavorite(new FavoritesRecord(query, null));
                TextView favorites = (TextView) view;
                // The row is updated in place to read and look favorited, then the activity's
                // favorites list is refreshed.
                favorites.setText(application.getLocalizedString(activity, R.string.added_to_favorites));
                favorites.setCompoundDrawablesWithIntrinsicBounds(application.getDrawable(R.drawable.footer_favorited_icon_background_selector), null, null, null);
                activity.refreshFavorites(true, true);
                break;
            }
            // Any kind other than 0, 1 or 2 shares the result.
            default:
                fragment.shareResults();
                break;
        }
    }
}
