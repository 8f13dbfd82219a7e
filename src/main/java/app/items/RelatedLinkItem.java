/*
 * Represents one related link in the results, keyed by a string. bindViewHolder fills the
 * RelatedLinkHolder made by createViewHolder and tags its root with the link, for that holder's
 * click handler.
 */
package app.items;

import eu.davidea.viewholders.FlexibleViewHolder;

import android.view.View;

import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.alpha.impl.WARelatedLinkImpl;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public final class RelatedLinkItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<FlexibleViewHolder> {
    public final String key;
    public final WARelatedLink link;

    public RelatedLinkItem(String key, WARelatedLink link) {
        super();
        this.mSelectable = true;
        this.key = key;
        this.link = link;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.relatedlinks_view;
    }

    /**
     * Only key decides equality and hashCode; the link object is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof RelatedLinkItem) {
            RelatedLinkItem test = (RelatedLinkItem)o;
            return key.equals(test.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public FlexibleViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new RelatedLinkHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        RelatedLinkHolder linkHolder = (RelatedLinkHolder) holder;

        linkHolder.root.setTag(this.link);
        WARelatedLinkImpl linkImpl = (WARelatedLinkImpl) this.link;
        linkHolder.title.setText(linkImpl.f());
        // The source is wrapped in parentheses, so an e() value of wiki shows as (wiki).
        linkHolder.source.setText("(" + linkImpl.e() + ")");
        String desc = linkImpl.b();
        // With a null b(), the excerpt's text and visibility are left as the layout or an earlier
        // bind set them.
        if (desc != null) {
            linkHolder.excerpt.setText(desc);
            linkHolder.excerpt.setVisibility(View.VISIBLE);
        }
    }
}
