/*
 * A sticky section header for history lists that shows a title string and takes part in no
 * interaction. createViewHolder builds a sticky HistoryDayHeaderViewHolder, looks up its text view
 * and fills the holder's headerText field, which bindViewHolder then sets to the title.
 */
package app.items;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import eu.davidea.flexibleadapter.items.AbstractHeaderItem;

public final class HistoryDayHeaderItem extends AbstractHeaderItem<HistoryDayHeaderViewHolder> {

    /**
     * Identity key for equals and hashCode; the title is only displayed.
     */
    public final String id;
    public final String title;

    public HistoryDayHeaderItem(String id, String title) {

        this.id = id;
        this.title = title;

    }

    @NonNull
    @Override
    public HistoryDayHeaderViewHolder createViewHolder(@NonNull View view, FlexibleAdapter adapter) {
        // The true argument makes the holder sticky; headerText is set on it after construction
        // because the holder's constructor does not look it up.
        HistoryDayHeaderViewHolder headerViewHolder = new HistoryDayHeaderViewHolder(view, adapter, true);
        AppCompatTextView headerText = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.history_day_header);
        // A layout without the header text view fails here with the resource name in the message,
        // rather than with a null dereference at bind time.
        if (headerText == null) {
            String resourceName = view.getResources().getResourceName(R.id.history_day_header);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        ConstraintLayout rootLayout = (ConstraintLayout) view;
        headerViewHolder.headerText = headerText;

        return headerViewHolder;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.history_day_header_view;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HistoryDayHeaderViewHolder holder, int position, List payloads) {
        holder.headerText.setText(this.title);
    }

    /**
     * The header cannot be selected, dragged, swiped or enabled, and is never hidden; setSelected
     * ignores its argument.
     */
    @Override
    public boolean isSelectable() {
        return false;
    }

    public void setSelected(boolean selected) {

    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    /**
     * Every instance reports view type 0.
     */
    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    /**
     * Two headers with the same id are equal whatever their titles.
     */
    @Override
    public boolean equals(Object o) {

        if (o instanceof HistoryDayHeaderItem) {
            HistoryDayHeaderItem inItem = (HistoryDayHeaderItem) o;
            return this.id.equals(inItem.id);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * The attach, detach and recycle hooks do nothing.
     */
    public void onViewAttached(HistoryDayHeaderViewHolder holder) {
    }

    public void onViewDetached(HistoryDayHeaderViewHolder holder) {
    }

    public void onViewRecycled(HistoryDayHeaderViewHolder holder) {
    }

}
