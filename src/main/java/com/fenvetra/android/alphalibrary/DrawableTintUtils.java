package com.fenvetra.android.alphalibrary;

import android.graphics.drawable.Drawable;

/**
 * Sets the tint on the drawable itself. A null drawable throws NullPointerException.
 */
public final class DrawableTintUtils {
    private DrawableTintUtils() {
    }

    public static void setTint(Drawable drawable, int color) {
        drawable.setTint(color);
    }
}
