/*
 * Consumes a touch gesture once it becomes a mostly vertical drag. It records the down point in
 * the shared float refs and measures later move events against that point.
 */
package com.fenvetra.android.alphapro.fragment

import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.Ref

class ScrollGestureListener(
    val startX: Ref.FloatRef,
    val startY: Ref.FloatRef,
    val touchSlop: Int
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX.element = event.x
                startY.element = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(event.x - startX.element)
                val dy = Math.abs(event.y - startY.element)
                // With slop 8, a move of dx 3 and dy 10 is consumed, but dx 12 and dy 10 is not;
                // other actions always return false.
                if (dy > touchSlop && dy > dx) {
                    return true
                }
            }
        }
        return false
    }
}
