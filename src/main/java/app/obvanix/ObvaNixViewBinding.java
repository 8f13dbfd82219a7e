/*
 * Binds the description text, feature-title text and image views found by ID under a root view,
 * and fails with a NullPointerException naming the first ID that is absent.
 */
package app.obvanix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvetra.android.alphapro.R;

public final class ObvaNixViewBinding {
    public final Object description;
    public final View featureTitle;
    public final View image;

    public ObvaNixViewBinding(View view, View view2, View view3) {
        this.description = view;
        this.featureTitle = view2;
        this.image = view3;
    }

    public ObvaNixViewBinding(ConstraintLayout constraintLayout, Object obj, View view, View view2) {
        this.description = obj;
        this.featureTitle = view;
        this.image = view2;
    }

    public static ObvaNixViewBinding bind(View view) {
        // missingId is set before each lookup, so at the throw it holds the first ID not found;
        // for example, if the description exists but the feature title does not, the message names
        // the feature-title ID.
        int missingId = R.id.pro_ad_view_common_layout_description;
        TextView textView = (TextView) view.findViewById(R.id.pro_ad_view_common_layout_description);
        if (textView != null) {
            missingId = R.id.pro_ad_view_common_layout_feature_title;
            TextView textView2 = (TextView) view.findViewById(R.id.pro_ad_view_common_layout_feature_title);
            if (textView2 != null) {
                missingId = R.id.pro_ad_view_common_layout_image;
                ImageView imageView = (ImageView) view.findViewById(R.id.pro_ad_view_common_layout_image);
                if (imageView != null) {
                    ConstraintLayout constraintLayout = (ConstraintLayout) view;
                    return new ObvaNixViewBinding(textView, textView2, imageView);
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric ID into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
