/*
 * Renders one examples subcategory as a colored card with a heading and a panel of captions, each
 * followed by its example queries, for a FlexibleAdapter list. bindViewHolder picks one of three
 * row modes from whether captionQueries is empty and whether the item is expandable or has a tag.
 * It then rebuilds the panel, inflating a caption view for each map key and a query view for each
 * non-empty query. Clicks on the row, the see-more view and each query go to ExamplesClickListener
 * instances built with this item and told apart by an integer argument.
 */
package app.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

public final class ExamplesSubcategoryItem extends AbstractFlexibleItem<SubcategoryHolder> {

    /**
     * Null until the first bindViewHolder sets it from the view's context; the panel inflation
     * below uses it as the inflater context.
     */
    public WolframAlphaActivity activity;

    public final String query;
    public final String title;
    public final String tag;
    /**
     * Maps each caption to a List<String> of queries and keeps insertion order, so captions appear
     * in the panel in the order they were put in; it starts empty, and an empty map makes the
     * whole row a single clickable link.
     */
    public final LinkedHashMap captionQueries;
    /**
     * One params instance, full width and wrap height, passed to every caption and query view
     * added to the panel.
     */
    public final LinearLayout.LayoutParams itemParams;
    public final String themeName;
    public final boolean expandable;

    public final WolframAlphaBaseApplication strings = WolframAlphaBaseApplication.sharedInstance;

    public ExamplesSubcategoryItem(String query, String theme, String title, String tag, boolean expandable) {
        this.query = query;
        this.themeName = theme;
        this.title = title;
        this.tag = tag;
        this.expandable = expandable;
        this.captionQueries = new LinkedHashMap<>();
        this.itemParams = new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Identity is the query string alone, so two items with the same query but different titles or
     * captions count as equal for the adapter; hashCode matches.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ExamplesSubcategoryItem) {
            ExamplesSubcategoryItem inItem = (ExamplesSubcategoryItem) o;
            return this.query.equals(inItem.query);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return query.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.examples_subcategory_section_item_view;
    }

    @Override
    public SubcategoryHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SubcategoryHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SubcategoryHolder holder, int position, List payloads) {

        View viewRoot = holder.root;
        LinearLayout panel = holder.panel;
        View arrow = holder.arrow;
        View seeMore = holder.seeMore;

        this.activity = (WolframAlphaActivity) viewRoot.getContext();

        CardView card = holder.card;
        int primaryColor = activity.getColor(ExamplesListFragment.getExamplesCategoryHeaderTextColor(themeName));
        card.setCardBackgroundColor(primaryColor);

        TextView examplesCategory = holder.heading;
        examplesCategory.setText(WolframAlphaBaseApplication.toSpanned(title));

        // Empty map: the row itself is the link, with the arrow shown and the tag stored on the
        // root for the listener.
        if (captionQueries.isEmpty()) {

            viewRoot.setEnabled(true);
            seeMore.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            viewRoot.setTag(tag);

            viewRoot.setOnClickListener(new ExamplesClickListener(this, 0));

        } else if (expandable || tag == null || tag.equals("")) {

            // Items that are expandable, or have a null or empty tag, show neither arrow nor
            // see-more, and the row takes no clicks.
            viewRoot.setEnabled(false); // disable
            arrow.setVisibility(View.GONE);
            seeMore.setVisibility(View.GONE);

        } else { // we'll have a see more tag

            // Remaining case: captions exist and a non-empty tag is present, so the see-more view
            // carries the tag instead of the row.
            viewRoot.setEnabled(false);
            arrow.setVisibility(View.GONE);

            // show the see more tag
            seeMore.setVisibility(View.VISIBLE);
            seeMore.setTag(this.tag);
        }

        // always listen for seemore tag
        seeMore.setOnClickListener(new ExamplesClickListener(this, 1));

        // do panel
        panel.removeAllViews();

        // The panel was emptied just above because the holder may be recycled from another item;
        // without that, views would pile up on each bind.
        if (captionQueries.isEmpty()) {

            panel.setVisibility(View.GONE);

        } else {

            // for each caption
            Set keys = captionQueries.keySet();
            Iterator iterator = keys.iterator();

            while (iterator.hasNext()) {

                // add the caption once
                String caption = (String) iterator.next();
                ConstraintLayout captionLayout = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.examples_caption_view, panel, false);
                panel.addView(captionLayout, this.itemParams);
                TextView captionView = captionLayout.findViewById(R.id.examples_caption);
                captionView.setText(WolframAlphaBaseApplication.toSpanned(caption));

                // for each query under said caption
                List<String> queries = (List<String>) captionQueries.get(caption);
                // A caption mapped to null fails here with NullPointerException rather than later
                // on size().
                Objects.requireNonNull(queries);
                for (int i = 0; i < queries.size(); i++) {

                    String query = queries.get(i);
                    // Empty strings are removed from the stored list itself, so later binds no
                    // longer see them.
                    if (!query.isEmpty()) {

                        // add it
                        ConstraintLayout itemLayout = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.examples_query_view, panel, false);
                        panel.addView(itemLayout, this.itemParams);
                        TextView example = itemLayout.findViewById(R.id.examples_query);

                        example.setText(queries.get(i));

                        itemLayout.setOnClickListener(new ExamplesClickListener(this, 2));

                    } else {

                        // Stepping i back keeps the loop from skipping the element that shifted
                        // down; for ["a","","b"], at i=1 the empty string is removed, i drops to 0
                        // and then returns to 1, and "b" is bound.
                        queries.remove(i);
                        // the next query has moved into this index
                        i--;

                    }

                }

            }

        }

    }

}
