/*
 * Handles taps on about-screen rows built by AboutSectionItem. onClick turns the holder's adapter
 * position into a section number adjusted for the pro or non-pro app. Without an internet
 * connection it refuses every section except the tips page. Otherwise it opens settings, the about
 * view, a web page, a store listing, the third-party information fragment or account deletion. Web
 * and third-party fragments are stored back on the item, so a repeated tap hands the same fragment
 * to the activity.
 */
package app.items;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.ThirdPartyInformationFragment;
import com.fenvetra.android.alphapro.R;

public final class AboutSectionViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

    public final WolframAlphaBaseApplication app;
    public final TextView titleText;

    public final AboutSectionItem item;
    public final WolframAlphaActivity activity;

    public final View itemView;

    public AboutSectionViewHolder(AboutSectionItem item, View itemView, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
        super(itemView, adapter, false);

        this.app = WolframAlphaBaseApplication.sharedInstance;

        this.item = item;
        // The row's context is cast straight to WolframAlphaActivity, so these rows must be
        // inflated within that activity or construction throws.
        this.activity = (WolframAlphaActivity) itemView.getContext();
        this.itemView = itemView;

        this.titleText = (TextView) itemView.findViewById(R.id.about_section_1_item_text);
    }

    @Override
    public final void onClick(View view) {
        // The adapter's own click handling runs first, before the tap is routed to a section.
        super.onClick(view);
        String title = (String) view.getTag();
        int section = getFlexibleAdapterPosition();
        // Map the adapter position to a section number; some sections only exist in the pro app
        if (!WolframAlphaBaseApplication.sharedInstance.isProAppPackage()) {
            // Non-pro: position 0 becomes section 1 and any position p greater than 0 becomes p+2;
            // e.g. position 1 gives section 3, so section 2 is never reached.
            if (section > 0) {
                section += 2;
            } else {
                ++section;
            }
        } else if (section == 7 || section == 8) {
            ++section;
        }

        WolframAlphaBaseApplication app = this.app;
        boolean connected = app.hasInternetConnection();
        WolframAlphaActivity activity = this.activity;

        // Every section except the offline tips page needs a connection
        if (!connected && section != 4) {
            WolframAlphaActivity.showNoConnectionDialog(activity.getSupportFragmentManager(), true, view.getContext());
            return;
        }

        AboutSectionItem item = this.item;
        switch (section) {
            case 1:
                activity.openSettings(false, false);
                break;
            case 2:
                activity.showAbout();
                break;
            case 3:
                // The previously stored fragment is passed in, and whatever showWebFragment
                // returns is stored back on the item for the next tap.
                item.fragment = WolframAlphaActivity.showWebFragment(activity, item.fragment,
                        activity.getSupportFragmentManager(), activity.getString(R.string.about_url), title, 0);
                break;
            case 4:
                // Tips come from a bundled raw resource with no URL, which is why section 4 is
                // exempt from the connection check.
                item.fragment = WolframAlphaActivity.showWebFragment(activity, item.fragment,
                        activity.getSupportFragmentManager(), null, title, R.raw.splat_tips);
                break;
            case 5:
                Intent intent;
                // The store link is a localized prefix followed by this app's package name.
                if (app.isGooglePlayChannel()) {
                    intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(app.getLocalizedString(activity,
                                    R.string.google_play_store_wolframalpha_link) +
                                    activity.getPackageName()));
                } else if (app.isAmazonBuild) {
                    intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(app.getLocalizedString(activity,
                                    R.string.amazon_store_wolframalpha_link) +
                                    activity.getPackageName()));
                } else {
                    intent = null;
                }

                // A failure to launch is only logged, so a tap that cannot open a store shows
                // nothing to the user.
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Log.e("Example Corp", "Exception while starting Activity " + e);
                }
                break;
            case 6:
                item.fragment = WolframAlphaActivity.showWebFragment(activity, item.fragment,
                        activity.getSupportFragmentManager(),
                        activity.getString(R.string.terms_of_use_url),
                        title, 0);
                break;
            case 7:
                item.fragment = WolframAlphaActivity.showWebFragment(activity, item.fragment,
                        activity.getSupportFragmentManager(),
                        activity.getString(R.string.privacy_policy_url),
                        title, 0);
                break;
            case 8:
                ThirdPartyInformationFragment fragment = item.thirdPartyFragment;
                FragmentManager manager = activity.getSupportFragmentManager();
                // The title is set before the fragment check, so it updates even when the fragment
                // is already on top.
                WolframAlphaActivity.setActivityTitle(title, activity);
                // A fragment created here is stored on the item, so later taps reuse it.
                if (fragment == null) {
                    fragment = new ThirdPartyInformationFragment();
                }

                WolframAlphaBaseApplication.sharedInstance.getClass();
                // The fragment is added only when the top fragment is not already a third-party
                // information screen, so repeated taps do not stack copies.
                if (!(WolframAlphaBaseApplication.getTopFragment(manager) instanceof ThirdPartyInformationFragment)) {
                    WolframAlphaBaseApplication.sharedInstance.getClass();
                    WolframAlphaActivity.addFragment(manager, fragment,
                            "ThirdPartyInformationFragment");
                }
                item.thirdPartyFragment = fragment;
                break;
            case 9:
                activity.showDeleteAccount();
                break;
            // Section numbers outside 1 to 9, such as 0 from pro position 0, do nothing.
            default:
                break;
        }

    }
}
