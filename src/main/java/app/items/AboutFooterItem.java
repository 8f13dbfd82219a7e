package app.items;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.Calendar;
import java.util.List;

public final class AboutFooterItem extends AbstractFlexibleItem<AboutFooterViewHolder> {

    @Override
    public final int getLayoutRes() {
        return R.layout.about_footer_view;
    }

    @Override
    public final boolean equals(Object o) {
        // Any two footers compare equal because the item carries no fields, which matches the
        // constant hashCode below.
        if (!(o instanceof AboutFooterItem)) {
            return false;
        }
        return true;
    }

    @Override
    public final AboutFooterViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        AboutFooterViewHolder holder = new AboutFooterViewHolder(view, adapter, false);
        if (view == null) {
            throw new NullPointerException("rootView");
        } else {
            // The view is cast directly to TextView, so the root of the footer layout must itself
            // be a TextView.
            holder.copyrightText = (TextView) view;
            return holder;
        }
    }

    @Override
    public final int hashCode() {
        // A fixed value, so that all footers hash alike, as equals requires when it treats them
        // all as equal.
        return 246177750;
    }

    @Override
    public final void bindViewHolder(FlexibleAdapter<IFlexible> adapter, AboutFooterViewHolder viewHolder, int position,
                                     List<Object> list) {
        AboutFooterViewHolder holder = viewHolder;
        // The year is read from the device clock on every bind and is never stored, so a rebind
        // after the year changes shows the new year.
        holder.copyrightText
                .setText(WolframAlphaBaseApplication.sharedInstance.getResources().getString(R.string.copyright_text).concat(" " + Calendar.getInstance().get(Calendar.YEAR)) + " Example Corp");
    }

}
