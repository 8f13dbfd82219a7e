package app.listeners

import android.view.View
import app.core.AppHolder
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.fragment.ProAccountFragment

class ProAccountClickListener(
    val owner: ProAccountCallback,
    val type: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val fragment = owner as ProAccountFragment
                val app = AppHolder.app
                var accountType = 0
                // An unknown product type keeps accountType 0 and productId "".
                when (app.getCompleteProData().getSubscription().getProductType()) {
                    "Student" -> accountType = 0
                    "Educational" -> accountType = 1
                    "Commercial" -> accountType = 2
                }
                var productId = ""
                when (app.getCompleteProData().getSubscription().getProductType()) {
                    "Student" -> productId = "b"
                    "Educational" -> productId = "c"
                    "Commercial" -> productId = "a"
                }
                fragment.instantiatingFragment = productId
                val activity = fragment.proActivity
                // With a null activity, p() is skipped and null is passed.
                WolframAlphaProActivity.showProBillingDialog(
                    "ProAccountFragment",
                    activity?.p(),
                    accountType,
                )
            }

            else -> {
                // Throws if proActivity is null.
                val activity = (owner as ProAccountFragment).proActivity!!
                activity.showObvaNixView("ProAccountFragment")
            }
        }
    }
}
