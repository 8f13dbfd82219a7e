/*
 * Bundles an optional crop rectangle with two child sizes, with value equality.
 */
package app.preferredsize

import android.graphics.Rect
import android.util.Size

data class PreferredChildSize(
    val cropRectBeforeScaling: Rect?,
    val childSizeToScale: Size,
    val originalSelectedChildSize: Size
)
