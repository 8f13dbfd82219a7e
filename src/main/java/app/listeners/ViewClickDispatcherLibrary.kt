package app.listeners

import android.text.method.PasswordTransformationMethod
import android.view.View
import app.tabs.TabConfigurator
import j7.c_2
import j7.j_2
import j7.v_2

/**
 * The library kinds of app.listeners.ViewClickDispatcher (Material date picker, chip and text-field
 * internals) and kind 0 that nothing sets (its target has no such member), as they stood in it. Out of the build (out-of-build.txt): they read library internals
 * that exist nowhere.
 */
class ViewClickDispatcherLibrary(
    val kind: Int,
    val target: Any,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as TabConfigurator).owner.handleClick()

            4 -> {
                val u = target as c9.c_2
                if (!v.isSelected) {
                    v.id
                    if (u.U0) {
                        throw NullPointerException()
                    }
                }
            }

            5 -> {
                (target as com.google.android.material.datepicker.o_2).h0()
                throw NullPointerException()
            }

            10 -> {
                val l = target as c_2
                val st = l.i
                // With no i, the click does nothing.
                if (st != null) {
                    st.text?.clear()
                    l.p()
                }
            }

            11 -> {
                val controller = target as j_2
                controller.t()
            }

            12 -> {
                val watcher = target as v_2
                val editText = watcher.f
                if (editText != null) {
                    // Read before the transformation method is swapped so it can be restored
                    // after. It is -1 with no selection, and the restore then skips.
                    val selection = editText.selectionEnd

                    // A masked field becomes plain. Any other state, including no transformation
                    // method, becomes masked.
                    if (watcher.f != null &&
                        watcher.f!!.transformationMethod is PasswordTransformationMethod
                    ) {
                        watcher.f!!.transformationMethod = null
                    } else {
                        watcher.f!!.transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    }
                    // Move the cursor to preserve the selection
                    if (selection >= 0) {
                        watcher.f!!.setSelection(selection)
                    }
                    watcher.p()
                }
            }

        }
    }
}
