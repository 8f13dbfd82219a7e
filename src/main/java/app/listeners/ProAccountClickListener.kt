/*
 * Handles the two pro-account buttons on a ProAccountFragment, which owner must be or the cast
 * throws ClassCastException. Type 0 reads the subscription's product level twice, once for an
 * account-type index and once for a product id. It stores the id on the fragment and then opens
 * the pro billing dialog. Any other type calls showObvaNixView on the fragment's activity.
 */
package app.listeners

import android.view.View
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.fragment.ProAccountFragment
import listitems.AccountItemListener

class ProAccountClickListener(
    val owner: AccountItemListener,
    val type: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val fragment = owner as ProAccountFragment
                val app = WolframAlphaProApplication.instance
                var accountType = 0
                // Student gives 0, Educational 1 and Commercial 2. Any other level leaves 0, so
                // the dialog still opens as if the level were Student.
                when (app.getCompleteProData().subscriptionData.productLevel) {
                    "Student" -> accountType = 0
                    "Educational" -> accountType = 1
                    "Commercial" -> accountType = 2
                }
                // An unmatched level leaves the id empty, and that empty id is still stored on the
                // fragment.
                var productId = ""
                when (app.getCompleteProData().subscriptionData.productLevel) {
                    "Student" -> productId = "b"
                    "Educational" -> productId = "c"
                    "Commercial" -> productId = "a"
                }
                fragment.instantiatingFragment = productId
                val activity = fragment.activity2
                // If activity2 is null, a null fragment manager is passed here, whereas the other
                // branch throws.
                WolframAlphaProActivity.showProBillingDialog(
                    "ProAccountFragment",
                    activity?.supportFragmentManager,
                    accountType,
                )
            }

            else -> {
                // Throws if activity2 is null.
                val activity = (owner as ProAccountFragment).activity2!!
                activity.showObvaNixView("ProAccountFragment")
            }
        }
    }
}
