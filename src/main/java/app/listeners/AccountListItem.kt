package app.listeners

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.fragment.ProAccountFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Row 0 of the account screen for a signed-in user: name, e-mail and plan from the account
 * details, the plan button and sign-out.
 */
class AccountListItem(val fragment: ProAccountFragment) : AbstractFlexibleItem<AccountListItem.ViewHolder>() {

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val name: TextView = view.findViewById(R.id.account_list_item_name)
        val email: TextView = view.findViewById(R.id.account_list_item_email)
        val plan: TextView = view.findViewById(R.id.account_list_item_plan)
        val planButton: Button = view.findViewById(R.id.account_list_item_plan_button)
        val signOutButton: Button = view.findViewById(R.id.account_list_item_sign_out_button)
    }

    override fun equals(other: Any?): Boolean = other is AccountListItem

    override fun hashCode(): Int = AccountListItem::class.java.hashCode()

    override fun getLayoutRes(): Int = R.layout.account_list_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>,
    ) {
        val details = WolframAlphaProApplication.instance.getCompleteProData().proAccountUserDetails
        holder.name.text = details.fullUsername
        holder.email.text = details.fullUserEmail
        holder.plan.text = details.fullUserPlan1
        holder.planButton.setOnClickListener(ProAccountClickListener(fragment, 0))
        holder.signOutButton.setOnClickListener { fragment.signOut() }
    }
}
