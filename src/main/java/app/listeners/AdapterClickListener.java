package app.listeners;

import android.view.View;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.RelatedLinksFragment;
import com.fenvetra.android.alphalibrary.fragment.SourceInfoFragment;
import com.fenvetra.android.alphapro.R;

import app.adapters.ResultsAdapter;

/**
 * Click listener of the result list's footer (kind 1): the tapped item's tag under
 * R.integer.results_footer_type_key tells which one it is, 1 the source information, 2 the
 * feedback form, 3 the related links.
 */
public final class AdapterClickListener implements View.OnClickListener {

    public final int kind;
    public final ResultsAdapter adapter;

    public AdapterClickListener(int kind, ResultsAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        WolframAlphaActivity activity = this.adapter.fragment.hostActivity;
        if (this.kind != 1 || activity == null) {
            return;
        }
        Object type = view.getTag(R.integer.results_footer_type_key);
        if (Integer.valueOf(1).equals(type)) {
            WolframAlphaActivity.addFragment(activity.getSupportFragmentManager(), new SourceInfoFragment(), "SourceInfoFragment");
        } else if (Integer.valueOf(3).equals(type)) {
            this.adapter.fragment.relatedLinksFragment = new RelatedLinksFragment();
            WolframAlphaActivity.addFragment(activity.getSupportFragmentManager(), this.adapter.fragment.relatedLinksFragment, "RelatedLinksFragment");
        } else if (Integer.valueOf(2).equals(type)) {
            WolframAlphaActivity.openFeedback(activity, null, activity.getSupportFragmentManager());
        }
    }
}
