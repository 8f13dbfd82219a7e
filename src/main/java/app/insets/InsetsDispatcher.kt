/*
 * Applies window insets to a view as chosen by kind: kind 6 passes them through, and every other
 * kind copies the top and bottom of one inset mask into the view's padding while keeping its left
 * and right padding. Kinds 8 and 10 read mask 519, the rest read mask 2, and each branch returns
 * the incoming insets unchanged.
 */
package app.insets

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.fenvetra.android.alphalibrary.fragment.WebFragment

// Selects which of the combined behaviours each callback performs. The library behaviours that
// shared this class are in InsetsDispatcherLibrary.kt (out of the build).
public class InsetsDispatcher(@JvmField public val kind: Int): OnApplyWindowInsetsListener {

    /**
     * Ignores both arguments and builds the pass-through kind 6.
     */
    public constructor(fragment: WebFragment?, index: Int) : this(6)

    override fun     onApplyWindowInsets(view            : View, wic: WindowInsetsCompat): WindowInsetsCompat   =
        when (kind) {
            6     -> wic

            8     -> {
                        val basic = wic.getInsets(519)

                        // Padding is set rather than added, so repeated inset dispatches do not
                        // accumulate.
                        view.setPadding(
                            view.paddingLeft    , basic.top,
                            view.paddingRight   , basic.bottom
                        )

                        wic }

            10    -> {
                        val basic = wic.getInsets(519)

                        view.setPadding(
                            view.paddingLeft    , basic.top,
                            view.paddingRight   , basic.bottom
                        )

                        wic }

            11    -> {
                        val basic = wic.getInsets(2)

                        view.setPadding(
                            view.paddingLeft    , basic.top,
                            view.paddingRight   , basic.bottom
                        )

                        wic }

            else  -> {
                        val basic = wic.getInsets(2)

                        view.setPadding(
                            view.paddingLeft    , basic.top,
                            view.paddingRight   , basic.bottom
                        )

                        wic }
        }
}
