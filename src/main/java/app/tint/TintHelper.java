package app.tint;

import android.graphics.drawable.Drawable;

/**
 * Sets the tint on the drawable itself. A null drawable throws NullPointerException.
 */
public abstract class TintHelper {
    public static void setTint(Drawable drawable, int color) {
        drawable.setTint(color);
    }
}
