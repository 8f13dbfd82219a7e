package compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import com.google.android.gms.internal.mlkit_vision_common.z6_2;

import java.io.Closeable;
import java.io.IOException;

import kotlin.NoWhenBranchMatchedException;

public abstract class AndroidCompat {
    /**
     * Gets an approximate maximum texture size: the diagonal of the screen, clipped to what a 2D
     * Canvas can handle and, if it can be queried, to the GL maximum texture size.
     */
    public static int getMaxTextureSize(Context context) {
        // If there is no window manager, both sizes stay 0 and the method returns 0.
        int screenWidth = 0;
        int screenHeight = 0;
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            // Window metrics exist only from API 30. Older versions fall back to the default
            // display size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();

                screenWidth = bounds.width();
                screenHeight = bounds.height();
            }
            else {
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();

                display.getSize(point);

                screenWidth = point.x;
                screenHeight = point.y;
            }
        }

        // Limit the max texture size to the diagonal of the screen size, truncated to an integer.
        int maxTextureSize = (int)Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));

        // However, if the max texture size is bigger than 2D Canvas can handle, clip the max
        // texture size to that value as the new maximum.
        Canvas canvas = new Canvas();
        int canvasMaxTextureSize = Math.min(canvas.getMaximumBitmapWidth(), canvas.getMaximumBitmapHeight());

        // A non-positive canvas limit is treated as unknown and does not clip.
        if (canvasMaxTextureSize > 0) {
            maxTextureSize = Math.min(maxTextureSize, canvasMaxTextureSize);
        }

        // Try to query for the GL max texture size
        int maxGlTextureSize = 0;

        // Any failure leaves the value at 0, so the GL clip is skipped rather than failing the
        // call.
        try {
            maxGlTextureSize = z6_2.a();
        }
        catch (Exception exception) {
            Log.d("EglUtils", "getMaxTextureSize: ", exception);
        }

        if (maxGlTextureSize > 0) {
            // If it's possible to query for the real GL max texture size, then clip the max texture
            // size to that value as the new maximum.
            maxTextureSize = Math.min(maxTextureSize, maxGlTextureSize);
        }

        return maxTextureSize;
    }

    /**
     * A null argument is allowed. Only IOException is swallowed, and other exceptions still
     * propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException ioe) {
                // Ignore
            }
        }
    }

    /**
     * This and the following wrappers call API 30 methods, so callers must check the SDK level
     * first.
     */
    public static Context withAttributionTag(Context context, String tag) {
        return context.createAttributionContext(tag);
    }

    public static Icon createAdaptiveBitmapIcon(Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);
    }

    public static String getAttributionTagOf(Context context) {
        return context.getAttributionTag();
    }

    public static CharSequence getStateDescriptionOf(AccessibilityNodeInfo info) {
        return info.getStateDescription();
    }

    /**
     * ImageAndVideo returns null, meaning no image-only restriction. Any other type throws.
     */
    public static String getMimeTypeFor(VisualMediaType photoType) {
        if (photoType instanceof ImageOnly) {
            return "image/*";
        }
        else if (photoType instanceof ImageAndVideo) {
            return null;
        }
        else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * With &&, getExtensionVersion only runs on API 30 or higher, where SdkExtensions exists.
     */
    public static boolean isPhotoPickerSupported() {
        return Build.VERSION.SDK_INT >= 33 ||
               Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2;
    }

    public static void setLayoutFitsSystemWindows(Window window, boolean fitsSystemWindows) {
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();

        // Fitting the system windows clears LAYOUT_STABLE, and not fitting sets it. The decor flag
        // below is then set to match.
        if (fitsSystemWindows) {
            decorView.setSystemUiVisibility(systemUiVisibility & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        else {
            decorView.setSystemUiVisibility(systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        window.setDecorFitsSystemWindows(fitsSystemWindows);
    }

    public static void setWindowDecorFits(Window window, boolean fits) {
        window.setDecorFitsSystemWindows(fits);
    }

    public static void setSurroundingText(EditorInfo editorInfo, CharSequence surroundingText) {
        // An offset of 0 means the given text is treated as starting at the beginning of the
        // field.
        editorInfo.setInitialSurroundingSubText(surroundingText, 0);
    }

    public static void setStateDescriptionOf(AccessibilityNodeInfo info, CharSequence stateDescription) {
        info.setStateDescription(stateDescription);
    }
}
