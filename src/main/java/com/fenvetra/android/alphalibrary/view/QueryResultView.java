package com.fenvetra.android.alphalibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.fenvetra.android.alphapro.R;

/**
 * A ListView whose scrollbar is based on the summed pixel heights of all adapter items.
 */
public class QueryResultView extends ListView {

    public int contentHeight = 0;

    public QueryResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int computeVerticalScrollExtent() {
        // With the view height as the extent, the thumb length is height divided by contentHeight
        // of the track.
        return getHeight();
    }

    @Override
    public final int computeVerticalScrollOffset() {
        Adapter adapter = this.getAdapter();
        if(adapter != null && adapter.getCount() > 0) {
            int first = this.getFirstVisiblePosition();

            int offset = 0;
            // Heights come from views the adapter returns without a convertView, for every
            // position above the first visible one. A view never laid out counts with the height
            // that layoutChildren measured for it.
            for (int i = 0; i < first; i++) {
                View v = adapter.getView(i, null, null);
                offset += v.getHeight() == 0 ? v.getMeasuredHeight() : v.getHeight();
            }

            View view = adapter.getView(first, null, null);
            // Subtracting top adds the part of the first visible item already scrolled off.
            offset -= view.getTop(); // scroll in position is negative when scrolled "down"
            return offset;
        }

        return 0;
    }

    @Override
    public final int computeVerticalScrollRange() {
        return contentHeight;
    }

    @Override
    public final void layoutChildren() {
    // Save the focus of the QueryInputView, lay out the children, determine the
    // contentHeight and then restore the focus.
    View queryInputView = findViewById(R.id.query_input_view);
    // Focus is recorded before super.layoutChildren, which can move it, and restored afterwards.
    boolean hasFocus = queryInputView != null && queryInputView.hasFocus();
    super.layoutChildren();
    // Content height is not computed in edit mode.
    if (! this.isInEditMode()) {
        int offset = 0;
        Adapter adapter = this.getAdapter();
        if(adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                View view = adapter.getView(i, null, null);
                int height = view.getHeight();
                // Zero-height views are measured without limits to get a height for the sum.
                if (height == 0) {
                    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = view.getMeasuredHeight();
                }
                offset += height;
            }
        }
        contentHeight = offset;
        if( hasFocus) {
            queryInputView.requestFocus();
        }
    }
}
}
