/*
 * Holds the views of one assumption row: diagram image, item panel, first-line text, checkmark and
 * lower divider. Each view is looked up once at construction rather than on every bind. Each is
 * null when the container or its id is missing, which is why the bind code uses null-safe calls.
 * Clicks go to FlexibleViewHolder's handling.
 */
package app.items

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import eu.davidea.viewholders.FlexibleViewHolder
import com.fenvetra.android.alphapro.R
import eu.davidea.flexibleadapter.FlexibleAdapter

class AssumptionChoicesViewHolder(
    @JvmField val containerView: View?,
    adapter: FlexibleAdapter<*>?
) : FlexibleViewHolder(containerView, adapter, false) {

    @JvmField
    val diagramView: ImageView? = containerView?.findViewById(R.id.assumption_choices_diagram)

    @JvmField
    val itemPanel: LinearLayout? = containerView?.findViewById(R.id.assumption_choices_item_panel)

    @JvmField
    val firstLineText: TextView? = containerView?.findViewById(R.id.assumption_choices_first_line)

    @JvmField
    val checkmarkView: ImageView? = containerView?.findViewById(R.id.assumption_choices_view_checkmark)

    init {
        containerView?.findViewById<ImageView>(R.id.assumption_choices_text_divider)
    }

    @JvmField
    val lowerDividerView: View? = containerView?.findViewById(R.id.assumption_choices_view_lower_divider)

    override fun onClick(view: View) {
        super.onClick(view)
    }
}
