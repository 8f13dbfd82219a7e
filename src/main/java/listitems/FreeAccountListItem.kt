/*
 * Builds the account row for a user who is not signed in. bindViewHolder opens the Pro sign-in
 * screen from the sign-in button with "ProAccountFragment" as the tag, and gives the Go Pro button
 * a ProAccountClickListener of kind 1. Both listeners are set again on every bind, so a recycled
 * holder always acts for this item's fragment.
 */
package listitems

import android.view.View
import android.widget.Button
import app.listeners.ProAccountClickListener
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.fragment.ProAccountFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/** Row 0 of the account screen for a user who is not signed in: sign in, or go Pro. */
class FreeAccountListItem(val fragment: ProAccountFragment) : AbstractFlexibleItem<FreeAccountListItem.ViewHolder>() {

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val signInButton: Button = view.findViewById(R.id.free_account_list_item_sign_in_button)
        val goProButton: Button = view.findViewById(R.id.free_account_list_item_go_pro_button)
    }

    /**
     * Every FreeAccountListItem equals every other one, and hashCode comes from the class. The
     * adapter therefore treats them all as the same row.
     */
    override fun equals(other: Any?): Boolean = other is FreeAccountListItem

    override fun hashCode(): Int = FreeAccountListItem::class.java.hashCode()

    override fun getLayoutRes(): Int = R.layout.free_account_list_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>,
    ) {
        holder.signInButton.setOnClickListener {
            // The activity is looked up at tap time rather than at bind time; requireActivity
            // throws if the fragment has been detached by then.
            val activity = fragment.requireActivity() as WolframAlphaProActivity
            WolframAlphaProActivity.showProSignIn(activity, "ProAccountFragment", activity.supportFragmentManager)
        }
        holder.goProButton.setOnClickListener(ProAccountClickListener(fragment, 1))
    }
}
