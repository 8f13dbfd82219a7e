package app.items;

import android.view.View;
import android.widget.TextView;

public final class AboutFooterViewHolder extends flexibleholders.FlexibleItemHolder {

    public TextView copyrightText;

    public AboutFooterViewHolder(View view, eu.davidea.flexibleadapter.a_2 adapter, boolean isStickyHeader) {
        super(view, adapter, isStickyHeader);
    }
}
