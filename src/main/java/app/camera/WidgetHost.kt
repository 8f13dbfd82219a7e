/*
 * Keeps two untyped fields, owner and context, which each constructor fills differently, and
 * builds unrelated helpers on them: broadcast receiver registration, grid row and column placement
 * from item spans, a view visibility check, listener detachment and cached menu item wrapping.
 * Each method casts a field to the type it needs, so the constructor used decides which methods
 * can run.
 */
package app.camera

import android.content.Context
import android.content.IntentFilter
import android.hardware.camera2.CameraDevice
import android.util.SparseIntArray
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.SpecialEffectsController.Operation.State
import androidx.fragment.app.a1_2
import app.insets.TextHelper
import capture.DeviceRequest
import collection.CompactMap
import compat.ContextOwner
import compat.OwnerReceiver
import menu.WrappableMenuItem
import signal.CancelSignal
import slots.Slot
import slots.SlotCallback
import wrapper.MenuItemWrapper

public abstract class WidgetHost {
    @JvmField public var owner               : Any? = null
    @JvmField public var context             : Any? = null

    public constructor() {
        context = SparseIntArray()
        owner = SparseIntArray()
    }
    /**
     * Fills owner with capacity fresh Slot objects; a capacity of zero or less leaves the list
     * empty.
     */
    public constructor(capacity: Int) {
        owner = ArrayList<Any?>().apply { repeat(capacity) { this += Slot() } }
    }
    /**
     * Leaves owner null; operator_plus, which needs context to be a Context, creates its map in
     * owner on first use.
     */
    public constructor(context: Context?) {
        this.context = context
    }
    public constructor(context: CameraDevice, request: DeviceRequest?) {
        this.context = context
        owner = request
    }
    public constructor(context: a1_2?, owner: CancelSignal?) {
        this.context = context
        this.owner = owner
    }
    public constructor(context: ContextOwner?) {
        owner = context
    }

    public abstract val intentFilter     :  IntentFilter
    public abstract val filterCount      :  Int

    public abstract fun refresh          (              )
    /**
     * Returns early when no receiver exists, and otherwise clears context after unregistering, so
     * repeated calls do nothing.
     */
    public             fun unregisterReceiver(           ) {
        val container = this.context ?.let { it as OwnerReceiver } ?: return
        try {
            (owner as ContextOwner).context.unregisterReceiver(container)
        } catch (e: IllegalArgumentException) { } // The receiver was not registered.
        context = null
    }

    public abstract fun getSpanSize      (            n: Int): Int
    /**
     * Returns the zero-based row of the item at index item_count by walking the spans of all
     * earlier items. With span_count 3, spans 2, 2, 1 and item_count 2: item 0 gives walker 2,
     * item 1 overflows to 4 so count becomes 1 and walker 2, then 2 + 1 fits, so row 1 is
     * returned.
     */
    public             fun countRows        (item_count: Int, span_count: Int): Int {
        // This is the target item's span, used only in the final fit check; the loop's item_span
        // shadows it.
        val item_span = getSpanSize(item_count)

        var walker    = 0
        var count     = 0
        repeat(item_count) { i ->
            val item_span = getSpanSize(i)

            walker += item_span
            when {
                walker  > span_count -> { ++count; walker = item_span } // Wrap before overflow.
                walker == span_count -> { ++count; walker = 0         } // Fill final slot.
            }
        }

        // The target does not fit in what is left of the current row, so it starts the next one.
        if (walker + item_span > span_count) ++count

        return  count
    }

    /**
     * Returns the column where the item at index item_count starts, using the same walk as
     * countRows; with span_count 3, all spans 1 and item_count 4, the walk ends at 1, so 1 is
     * returned.
     */
    public             fun getRowOffset     (item_count: Int, span_count: Int): Int {
        val item_span = getSpanSize(item_count)
        if (item_span == span_count) return 0

        var walker    = 0
        repeat(item_count) { i ->
            val item_span = getSpanSize(i)

            walker += item_span
            when {
                walker  > span_count -> { walker = item_span } // Wrap before overflow.
                walker == span_count -> { walker = 0         } // Fill final slot.
            }
        }

        return when {
            walker + item_span > span_count -> 0    // Start on new row.
            else                            -> walker
        }
    }

    /**
     * Only the no-argument constructor stores a SparseIntArray in context.
     */
    public             fun clearCache       (                 ): Unit =                 (context as SparseIntArray).    clear()

    public abstract fun    reset         (               ): Unit
    /**
     * Derives a State from the view's alpha and visibility, then returns true when it equals a or
     * when neither is VISIBLE.
     */
    public             fun    isEffectVisible(               ): Boolean =
        (context as a1_2).run {
            val view   = c.B0
            val state  =
                when {
                    // A fully transparent view counts as invisible even though its visibility is
                    // VISIBLE.
                    view.alpha == 0f && view.visibility == View.VISIBLE -> State.INVISIBLE
                    else                                                ->
                        when (val visibility = view.visibility) {
                            View.VISIBLE   -> State.VISIBLE
                            View.INVISIBLE -> State.INVISIBLE
                            View.GONE      -> State.GONE
                            else           -> throw IllegalArgumentException(TextHelper.joinNumber(visibility, "Unknown visibility "))
                        }
                }

            state == a || state != State.VISIBLE && a != State.VISIBLE
        }

    public abstract fun    pause         (               ): Unit
    public abstract fun    bindCallback  (value : SlotCallback): Unit
    public abstract fun    start         (               ): Unit
    public abstract fun    stop          (               ): Unit
    public abstract fun    finish        (               ): Unit

    /**
     * Unregistering first prevents a second registration, and a filter without actions registers
     * nothing.
     */
    public             fun    registerReceiver(           ): Unit {
        unregisterReceiver()

        val filter = intentFilter
        if (filter.countActions() == 0) return

        // When unregisterReceiver returns normally, context is null, so each call wraps this host
        // in a new OwnerReceiver.
        if (context == null) context = OwnerReceiver(this)
        (owner as ContextOwner).context.registerReceiver(context as OwnerReceiver, filter)
    }
    /**
     * b() runs only when e.remove succeeds for the CancelSignal held in owner and e.isEmpty() then
     * holds; a failed removal short-circuits the emptiness check.
     */
    public             fun    detachListener(           ): Unit {
        (context as a1_2).run {
            val signal  = owner as CancelSignal
            val release = e.remove(signal) && e.isEmpty()
            if (release) b()
        }
    }

    /**
     * Each WrappableMenuItem gets one MenuItemWrapper, cached in owner, so wrapping it again
     * returns the same wrapper.
     */
    public             fun MenuItem.operator_plus(                 ): MenuItem =
        if (this !is WrappableMenuItem)
            this
        else {
            @Suppress("UNCHECKED_CAST")
            val menu2 = (owner                                                         // Access the map instance.
                        ?: CompactMap<WrappableMenuItem, MenuItem>(0).also { owner = it }) // Ensure the map instance.
                        as CompactMap<WrappableMenuItem, MenuItem>
            (menu2.get(this) as MenuItem?)                                             // Get existing item or put a new
                ?: MenuItemWrapper(context as Context, this).also { menu2.put(this, it) } // one to the map and return that.
        }
}
