/*
 * Lays children out left to right and wraps them onto a new row when the next child would pass the
 * available width. onMeasure measures every child that is not GONE and stores the tallest height
 * in rowHeight. onLayout then places the children with the same wrapping rule and steps down by
 * that stored rowHeight for each row, so it relies on a measure pass having run first. The
 * horizontal gap after each child comes from the fixedWidth of its SizedLayoutParams.
 */
package com.fenvetra.android.alphalibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphapro.R;

import app.pod.view.SizedLayoutParams;

public class CustomFlowLayout extends ViewGroup {
    /**
     * Default child size comes from a dimension resource, read once when the class loads, so the
     * application's sharedInstance must exist by then. The float dimension is truncated to int.
     */
    public static final int defaultChildWidth;
    public static final int defaultChildHeight;

    static {
        defaultChildWidth = (int) WolframAlphaBaseApplication.sharedInstance.getResources().getDimension(R.dimen.podstate_button_marginRight);
        defaultChildHeight = defaultChildWidth;
    }

    /**
     * Tallest child height plus fixedHeight from the last measure pass; in onLayout every row
     * advances by this one value.
     */
    public int rowHeight = 0;

    public CustomFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean checkLayoutParams(LayoutParams p) {
        return p instanceof SizedLayoutParams;
    }

    @Override
    public final LayoutParams generateDefaultLayoutParams() {
        return new SizedLayoutParams(defaultChildWidth, defaultChildHeight);
    }

    /**
     * The width here is the full r - l including padding, unlike onMeasure, which subtracts
     * padding. Children are placed at their measured size, and fixedHeight is not added to the
     * placed height.
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int unused_b) {
        int childCount = getChildCount();
        int width = r - l;
        int curX = getPaddingStart();
        int curY = getPaddingTop();
        int index;
        for (index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                SizedLayoutParams layoutParams = (SizedLayoutParams) child.getLayoutParams();

                if ((curX + childWidth) > width) {
                    curX = getPaddingStart();
                    curY += rowHeight;
                }
                child.layout(curX, curY, curX + childWidth, curY + childHeight);
                curX += layoutParams.fixedWidth + childWidth;
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingStart() - getPaddingEnd();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int childCount = getChildCount();

        int curX = getPaddingStart();
        int curY = getPaddingTop();

        // A running maximum over all children seen so far, not reset per row, so a wrap steps down
        // by the tallest child measured up to that point.
        int newRowHeight = 0;
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                LayoutParams currentLayoutParams = child.getLayoutParams();
                SizedLayoutParams layoutParams = (SizedLayoutParams) (currentLayoutParams instanceof SizedLayoutParams
                        ? currentLayoutParams
                        : generateDefaultLayoutParams());
                // Each child may be at most the inner width, and it gets the parent's height spec
                // unchanged.
                child.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        heightMeasureSpec);
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight() + layoutParams.fixedHeight;
                newRowHeight = Math.max(newRowHeight, childHeight);
                // Example: inner width 300, start padding 0, three children 120 wide and 40 tall
                // with fixedWidth 10. curX goes 0, 130, 260; the third child gives 380 > 300, so
                // it wraps to curY 40 and curX ends at 130.
                if ((curX + childWidth) > width) {
                    curX = getPaddingStart();
                    curY += newRowHeight;
                }
                curX += childWidth + layoutParams.fixedWidth;
            }
        }
        rowHeight = newRowHeight;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Only an UNSPECIFIED height spec gets the content height, which is 80 in the example
        // above (last row top plus row height). AT_MOST and EXACTLY both take the spec size minus
        // vertical padding.
        int requestedHeight = heightMode == MeasureSpec.UNSPECIFIED
                ? curY + newRowHeight
                : height;
        setMeasuredDimension(width + getPaddingStart() + getPaddingEnd(), requestedHeight);
    }
}
