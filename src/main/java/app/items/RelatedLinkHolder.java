/*
 * Holds the title, source and excerpt views of a related-link card and opens the link in a web
 * fragment when the card is clicked. The constructor checks the card, excerpt, source and title in
 * that order and throws a NullPointerException naming the first one missing. onClick reads the
 * WARelatedLink that RelatedLinkItem stores as the root's tag.
 */
package app.items;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import androidx.viewbinding.ViewBindings;
import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.alpha.impl.WARelatedLinkImpl;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.WebFragment;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import androidx.fragment.app.FragmentActivity;

public final class RelatedLinkHolder extends eu.davidea.viewholders.FlexibleViewHolder {
    public final WolframAlphaActivity activity;

    /**
     * Holds the fragment last returned by showWebFragment; it is passed back on the next click and
     * then replaced.
     */
    public WebFragment fragment;

    @NonNull
    public final AppCompatTextView title;

    @NonNull
    public final AppCompatTextView source;

    @NonNull
    public final AppCompatTextView excerpt;

    @NonNull
    public final View root;

    public RelatedLinkHolder(@NonNull View view,
                             @NonNull FlexibleAdapter adapter) {
        super(view, adapter, false);
        // Needs the hosting activity type as context: the cast throws otherwise, and onClick needs
        // that activity's support fragment manager.
        this.activity = (WolframAlphaActivity) view.getContext();
        root = view;
        // For example, with the card and excerpt present but no source view, missingId ends as
        // relatedlink_source and the exception names that resource.
        int missingId = R.id.common_card_view;
        if ((CardView) ViewBindings.findChildViewById(view, R.id.common_card_view) != null) {
            missingId = R.id.relatedlink_excerpt;
            AppCompatTextView excerptView = (AppCompatTextView) ViewBindings.findChildViewById(view,
                    R.id.relatedlink_excerpt);
            if (excerptView != null) {
                missingId = R.id.relatedlink_source;
                AppCompatTextView sourceView = (AppCompatTextView) ViewBindings.findChildViewById(view,
                        R.id.relatedlink_source);
                if (sourceView != null) {
                    missingId = R.id.relatedlink_title;
                    AppCompatTextView titleView = (AppCompatTextView) ViewBindings.findChildViewById(view,
                            R.id.relatedlink_title);
                    if (titleView != null) {
                        // the root view must be a LinearLayout
                        LinearLayout layout = (LinearLayout) view;
                        title = titleView;
                        source = sourceView;
                        excerpt = excerptView;
                        return;
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The tag must be a WARelatedLink; RelatedLinkItem.bindViewHolder sets it on the root.
        final WARelatedLink link = (WARelatedLink) view.getTag();
        final WolframAlphaActivity activity = this.activity;
        final WebFragment webFragment = this.fragment;
        final FragmentActivity hostActivity = activity;
        final FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
        // The link's g() and f() values and a 0 are passed to showWebFragment unchanged, along
        // with the previous fragment and the support fragment manager.
        fragment = WolframAlphaActivity.showWebFragment(activity, webFragment, fragmentManager,
                ((WARelatedLinkImpl)link).g(),
                ((WARelatedLinkImpl)link).f(),
                0);
    }
}
