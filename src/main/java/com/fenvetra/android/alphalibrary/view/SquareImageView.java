package com.fenvetra.android.alphalibrary.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Subclass of {@link AppCompatImageView} to create square image boxes.
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // Call the super class's onMeasure first
        // Height is forced to the measured width, so the view stays square at any width the parent
        // allows.
        int side = getMeasuredWidth();
        setMeasuredDimension(side, side);
    }
}
