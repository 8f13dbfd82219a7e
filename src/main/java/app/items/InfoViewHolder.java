/*
 * Caches the root view and the panel that InfoItem.bindViewHolder clears and refills with
 * definition or note views; the panel is looked up once, when the holder is created.
 */
package app.items;

import android.view.View;
import android.widget.LinearLayout;

import com.fenvetra.android.alphapro.R;

public final class InfoViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
    public final LinearLayout definitionsPanel;
    public final View rootView;


    public InfoViewHolder(View rootView, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
        super(rootView, adapter, false);
        this.rootView = rootView;
        this.definitionsPanel = (LinearLayout) rootView.findViewById(R.id.info_definitions_and_notes_views_panel);
    }
}
