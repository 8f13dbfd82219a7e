/*
 * Describes one about-section row as a keyed item holding a title and a body. The adapter takes
 * the layout from getLayoutRes and builds an AboutSectionHolder through createViewHolder.
 * bindViewHolder then copies both strings into that holder's text views.
 */
package app.items;

import android.view.View;

import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public final class AboutSectionItem2 extends AbstractFlexibleItem<AboutSectionHolder> {
    public final String key;

    public final String title;
    public final String body;

    public AboutSectionItem2(String id, String title, String body) {
        this.key = id;
        this.title = title;
        this.body = body;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.about_section_2_item_view;
    }


    /**
     * Identity rests only on key, so two items with the same key but different text count as
     * equal; hashCode matches this.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AboutSectionItem2) {
            AboutSectionItem2 test = (AboutSectionItem2)o;
            return key.equals(test.key);
        }
        return false;
    }


    @Override
    public int hashCode() {
        return key.hashCode();
    }


    @Override
    public AboutSectionHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new AboutSectionHolder(view, adapter);
    }

    /**
     * Payloads are ignored, and each bind sets both texts in full.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, AboutSectionHolder holder, int position, List<Object> payloads) {
        AboutSectionHolder myHolder = holder;

        myHolder.titleText.setText(title);
        myHolder.bodyText.setText(body);
    }
}
