package app.items;

import app.camera.FlexibleViewHolder;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphapro.R;

import java.util.Calendar;
import java.util.List;

public final class AboutFooterItem extends flexibleitems.AbstractFlexibleItem {

    @Override
    public final int getLayoutId() {
        return R.layout.about_footer_view;
    }

    /**
     * Every footer item equals every other and all share one fixed hash, so the adapter treats
     * them as one item.
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof AboutFooterItem)) {
            return false;
        }
        return true;
    }

    @Override
    public final FlexibleViewHolder createViewHolder(View view, eu.davidea.flexibleadapter.a_2 adapter) {
        AboutFooterViewHolder holder = new AboutFooterViewHolder(view, adapter, false);
        if (view == null) {
            throw new NullPointerException("rootView");
        } else {
            holder.copyrightText = (TextView) view;
            return holder;
        }
    }

    @Override
    public final int hashCode() {
        return 246177750;
    }

    @Override
    public final void bindViewHolder(eu.davidea.flexibleadapter.a_2 adapter, FlexibleViewHolder viewHolder, int position,
                                     List list) {
        AboutFooterViewHolder holder = (AboutFooterViewHolder) viewHolder;
        holder.copyrightText
                .setText(WolframAlphaBaseApplication.sharedInstance.getResources().getString(R.string.copyright_text).concat(" " + Calendar.getInstance().get(Calendar.YEAR)) + " Example Corp");
    }

}
