/* uCrop replacement (uCrop isn't served): closing streams, the largest bitmap a view may hold. */
package com.yalantis.ucrop.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.Closeable;
import java.io.IOException;

public class BitmapLoadUtils {
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The screen's diagonal: a decoded bitmap larger than that can't show more detail. */
    public static int calculateMaxBitmapSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) Math.sqrt(Math.pow(metrics.widthPixels, 2) + Math.pow(metrics.heightPixels, 2));
    }
}
