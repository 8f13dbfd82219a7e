package com.fenvetra.android.alphalibrary;

import android.graphics.drawable.Drawable;

/** Tints a drawable (progress spinners, toolbar icons) with one colour. */
public final class DrawableTintUtils {
    private DrawableTintUtils() {
    }

    public static void setTint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setTint(color);
        }
    }
}
