package listitems

import android.view.View
import android.widget.TextView
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/** The account screen's row that shows the welcome screen again; equals and hashCode use only the key. */
class AboutListItem(val key: String, val title: String) : AbstractFlexibleItem<AboutListItem.ViewHolder>() {

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val titleText: TextView = view.findViewById(R.id.about_section_1_item_text)

        override fun onClick(view: View) {
            super.onClick(view)
            (view.context as WolframAlphaProActivity).showWelcomeScreen()
        }
    }

    override fun equals(other: Any?): Boolean = other is AboutListItem && other.key == key

    override fun hashCode(): Int = key.hashCode()

    override fun getLayoutRes(): Int = R.layout.about_section_1_item_view

    /** A view type of its own: the About rows share the layout, and their holders are of another class. */
    override fun getItemViewType(): Int = R.string.view_welcomescreen

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>,
    ) {
        holder.titleText.text = title
    }
}
