/*
 * Holds the footer's TextView, which AboutFooterItem.createViewHolder assigns after construction
 * instead of looking it up by id.
 */
package app.items;

import android.view.View;
import android.widget.TextView;

public final class AboutFooterViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

    public TextView copyrightText;

    public AboutFooterViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean isStickyHeader) {
        super(view, adapter, isStickyHeader);
    }
}
