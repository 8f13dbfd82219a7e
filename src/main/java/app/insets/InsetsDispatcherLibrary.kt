/*
 * Routes each callback of the combined interfaces by the kind fixed at construction. Callback
 * invocation picks one method of the target. apply maps an owner to a value. The insets listener
 * either passes the insets through, pads the view from them, or answers with consumed insets. The
 * companion gives static access to platform members that exist only on newer API levels.
 */
package app.insets

import android.content.res.Configuration
import android.view.View
import android.view.WindowInsets
import android.window.OnBackInvokedDispatcher
import androidx.camera.lifecycle.f_2
import androidx.camera.lifecycle.g
import callbacks.CallbackEvent
import callbacks.CallbackInvoker
import callbacks.CallbackTarget
import com.fenvetra.android.alphalibrary.fragment.WebFragment
import com.fenvetra.android.alphapro.fragment.MathPhotoInputChildFragment
import function.Mapper
import provider.RequestQueueDuration
import provider.TransactionResource
import windowinsets.InsetsListener
import windowinsets.WindowInsetsWrapper

// The library behaviours of app.insets.InsetsDispatcher (CameraX lifecycle, request callbacks,
// back-invoked dispatcher) and kind 9 that nothing registers, as they stood in it. Out of the
// build (out-of-build.txt): their types exist nowhere. The insets listener stays in
// InsetsDispatcher.kt.
// Selects which of the combined behaviours each callback performs.
public class InsetsDispatcherLibrary(@JvmField public val kind: Int): Mapper, InsetsListener, CallbackInvoker {

    /**
     * The owner is not kept. Only kind 1 is set, so apply returns g.b and invokeCallback completes
     * the call.
     */
    public constructor(owner: f_2?) : this(1)

    /**
     * Neither argument is kept. Kind 6 makes the insets callback return the insets unchanged.
     */
    public constructor(fragment: WebFragment?, index: Int) : this(6)

    /**
     * Kinds 13, 14 and 15 pass the event to different target methods, and 16 flushes without it.
     * Every other kind completes the call.
     */
    override fun    invokeCallback (call    : CallbackTarget, retry : CallbackEvent   ) {
        when (kind) {
            16    -> call.flush(               )
            15    -> call.forward(        retry)
            14    -> call.deliver(        retry)
            13    -> call.accept(         retry)
            else  -> call.complete(            )
        }
    }

    /**
     * Kind 1 ignores owner and returns g.b. Kind 3 wraps owner, which must be a g. Kind 4 unwraps
     * a TransactionResource. Any other kind returns owner itself.
     */
    override fun    apply          (owner   : Any?       ): Any?  =
        when (kind) {
            1     -> g.b
            3     -> RequestQueueDuration(owner as g)
            4     -> (owner as TransactionResource).value
            else  -> owner
        }

    /**
     * Kinds 8 and 10 read one inset type, while 11 and every unmatched kind read another. Each of
     * them replaces only the top and bottom padding and returns the same insets.
     */
    override fun     onApplyWindowInsets(view            : View, wic: WindowInsetsWrapper): WindowInsetsWrapper   =
        when (kind) {
            6     -> wic

            8     -> {
                        // With a top of 24 and a bottom of 48, the view gets padding top 24 and
                        // bottom 48, overwriting padding set in layout. Left and right padding are
                        // kept.
                        val basic = wic.impl.getInsets(519)

                        view.setPadding(
                            view.paddingLeft    , basic.top,
                            view.paddingRight   , basic.bottom
                        )

                        wic }

            9     -> {
                        MathPhotoInputChildFragment.inputRegex              // Reading the field initializes the fragment class.

                        // The view's padding is left as is, and consumed insets are returned in
                        // place of the ones passed in.
                        WindowInsetsWrapper.CONSUMED }

            10    -> {
                        val basic = wic.impl.getInsets(519)

                        view.setPadding(
                            view.paddingLeft    , basic.top,
                            view.paddingRight   , basic.bottom
                        )

                        wic }

            11    -> {
                        val basic = wic.impl.getInsets(2)

                        view.setPadding(
                            view.paddingLeft    , basic.top,
                            view.paddingRight   , basic.bottom
                        )

                        wic }

            else  -> {
                        val basic = wic.impl.getInsets(2)

                        view.setPadding(
                            view.paddingLeft    , basic.top,
                            view.paddingRight   , basic.bottom
                        )

                        wic }
        }

    public companion object {
        /**
         * Configuration.fontWeightAdjustment exists only from API 31, so callers must check the
         * level first.
         */
        @JvmStatic
        public fun fontWeightAdjustment(configuration: Configuration): Int =
            configuration.fontWeightAdjustment

        /**
         * WindowInsets.CONSUMED exists from API 30.
         */
        @JvmStatic
        public fun consumedInsets(): WindowInsets =
            WindowInsets.CONSUMED

        /**
         * A null dispatcher gives null. Any other type makes the cast throw.
         * OnBackInvokedDispatcher exists from API 33.
         */
        @JvmStatic
        public fun toBackInvokedDispatcher(dispatcher: Any?): OnBackInvokedDispatcher? =
            dispatcher as OnBackInvokedDispatcher?
    }
}
