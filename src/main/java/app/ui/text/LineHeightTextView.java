package app.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.internal.mlkit_vision_common.y_2;
import com.google.android.gms.internal.mlkit_vision_common.z_2;
import com.fenvetra.android.alphapro.R;

import styles.Styleable;

public final class LineHeightTextView extends AppCompatTextView {
    @Override // androidx.appcompat.widget.AppCompatTextView
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (y_2.b(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            TypedArray typedArrayObtainStyledAttributes = context.getTheme().obtainStyledAttributes(resId, Styleable.lineHeight);
            Context viewContext = getContext();
            // Style indices are tried in this order and the first one giving a non-negative size
            // wins; -1 marks an absent attribute.
            int[] indices = {2, 4};
            // takes the first non-negative line height among the candidate attributes
            int lineHeight = -1;
            for (int index = 0; index < 2 && lineHeight < 0; index++) {
                lineHeight = z_2.c(viewContext, typedArrayObtainStyledAttributes, indices[index], -1);
            }
            // Recycled on every path, including when neither attribute is set.
            typedArrayObtainStyledAttributes.recycle();
            // A negative result means neither attribute was set, so the current line height is
            // kept.
            if (lineHeight >= 0) {
                setLineHeight(lineHeight);
            }
        }
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
