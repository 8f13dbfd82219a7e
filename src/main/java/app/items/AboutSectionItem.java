/*
 * Represents one tappable row in the about screen's section list. Identity comes from key alone,
 * so the adapter matches rows by key across updates. bindSection sets the title and picks a
 * leading icon from the row's adapter position, after shifting that position for the app variant.
 * It also tags the row view with the title, which AboutSectionViewHolder.onClick later reads as
 * the screen title. The two fragment fields let the holder hand a previously shown web or
 * third-party fragment for this row back to the activity.
 */
package app.items;

import android.view.View;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.fragment.ThirdPartyInformationFragment;
import com.fenvetra.android.alphalibrary.fragment.WebFragment;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class AboutSectionItem extends AbstractFlexibleItem<AboutSectionViewHolder> {
    public final String key;
    public final String title;

    /**
     * Kept on the item rather than on the holder, so a fragment opened from this row is reused on
     * later taps; AboutSectionViewHolder writes both fields.
     */
    public WebFragment fragment;
    public ThirdPartyInformationFragment thirdPartyFragment;

    public AboutSectionItem(String key, String title) {
        this.key = key;
        this.title = title;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.about_section_1_item_view;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof AboutSectionItem)) {
            return false;
        }
        final AboutSectionItem other = (AboutSectionItem) o;
        return this.key.equals(other.key);
    }

    @Override
    public final AboutSectionViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new AboutSectionViewHolder(this, view, adapter);
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, AboutSectionViewHolder iFlexible, int position, List<Object> list) {
        this.bindSection(iFlexible, position);
    }

    public void bindSection(AboutSectionViewHolder holder, int position) {
        holder.titleText.setText(this.title);
        // Map the adapter position to the section's icon; some sections only exist in the pro app
        if (!WolframAlphaBaseApplication.sharedInstance.isProAppPackage()) {
            // Non-pro builds shift every position up by one, e.g. position 0 becomes 1 and gets
            // the settings icon.
            ++position;
        } else if (position > 2 && position != 7 && position != 8) {
            --position;
        }

        int resId = 0;
        if (position == 1) {
            resId = R.drawable.about_settings_background_selector;
        } else if (position == 2) {
            resId = R.drawable.about_wolfram_alpha_icon_background_selector;
        } else if (position == 3) {
            resId = R.drawable.about_tips_for_good_results_background_selector;
        } else if (position == 4) {
            resId = R.drawable.about_recommend_background_selector;
        } else if (position == 5) {
            resId = R.drawable.about_terms_of_use_background_selector;
        } else if (position == 6) {
            resId = R.drawable.about_privacy_policy_background_selector;
        } else if (position == 7) {
            resId = R.drawable.about_third_party_information_background_selector;
        } else if (position == 8) {
            resId = R.drawable.about_account_deletion_background_selector;
        }

        // A result of 0 means no case matched, and the text view's existing compound drawables are
        // left as they were.
        if (resId != 0) {
            holder.titleText.setCompoundDrawablesWithIntrinsicBounds(WolframAlphaBaseApplication.sharedInstance.getDrawable(resId), null, null, null);
        }
        // AboutSectionViewHolder.onClick reads this tag as the title of the screen it opens.
        holder.itemView.setTag(this.title);
    }
}
