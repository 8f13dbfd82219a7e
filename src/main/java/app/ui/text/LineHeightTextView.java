/*
 * A TextView that, whenever a text appearance is applied, also applies that appearance's line
 * height if the theme allows it.
 */
package app.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.fenvetra.android.alphapro.R;

public final class LineHeightTextView extends AppCompatTextView {
    @Override // androidx.appcompat.widget.AppCompatTextView
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // The flag defaults to true, so line height is applied unless the theme sets
        // textAppearanceLineHeightEnabled to false.
        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            TypedArray typedArrayObtainStyledAttributes = context.getTheme().obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
            Context viewContext = getContext();
            int[] indices = {R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight};
            // takes the first non-negative line height among the candidate attributes
            int lineHeight = -1;
            // android:lineHeight is tried first, and lineHeight only when that gave -1. A 20px
            // value from the first attribute ends the loop, so the second attribute is never read.
            for (int index = 0; index < 2 && lineHeight < 0; index++) {
                lineHeight = MaterialResources.getDimensionPixelSize(viewContext, typedArrayObtainStyledAttributes, indices[index], -1);
            }
            typedArrayObtainStyledAttributes.recycle();
            // When neither attribute is set, the current line height is left unchanged. The
            // TypedArray is recycled before this point because only the int is still needed.
            if (lineHeight >= 0) {
                setLineHeight(lineHeight);
            }
        }
    }

    /**
     * This is the only constructor, and it forwards all three arguments to AppCompatTextView
     * unchanged.
     */
    public LineHeightTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
