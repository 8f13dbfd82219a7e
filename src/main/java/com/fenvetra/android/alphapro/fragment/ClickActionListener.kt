package com.fenvetra.android.alphapro.fragment

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.coroutines.FetchUrlCoroutine
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity

/**
 * Action 0 expects an AccountDeletionDialogFragment host and a FragmentManager argument; any other value
 * expects DeleteWolframAccountFragment and a String address.
 */
class ClickActionListener(
    val host: Fragment,
    val argument: Any?,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when(action) {
            0 -> {
                // Dismisses the dialog and opens the Play Store subscription page
                val dialog = host as AccountDeletionDialogFragment
                val frag = argument as FragmentManager
                dialog.dismissAllowingStateLoss()
                (dialog.requireActivity() as WolframAlphaProActivity)
                    .W(true)
                val purchaseApp = WolframAlphaProApplication.instance
                var url = purchaseApp.getString(R.string.google_play_subscriptions_initial_url)
                // Appends the subscribed product and package name as query parameters, e.g.
                // base?sku=X&package=Y.
                url += "?sku=" +
                        purchaseApp.billingDataSource.subscriptionToken +
                        "&package=" + purchaseApp.getPackageName()
                var intent = Intent("android.intent.action.VIEW")
                intent.data = Uri.parse(url)
                // Starts only if some activity handles VIEW for this URL; otherwise the dialog
                // stays dismissed and nothing opens.
                if (intent.resolveActivity(purchaseApp.getPackageManager()) != null) {
                    WolframAlphaBaseApplication.getTopFragment(frag)?.startActivity(intent)
                }
            }
            else -> {
                // Submits the entered address, or reports a missing connection
                val deleteWaf = host as DeleteWolframAccountFragment
                val emailAddress = argument as String
                val application = deleteWaf.application
                // Without a connection the form stays enabled and no request starts.
                if (!application.hasInternetConnection()) {
                    WolframAlphaActivity.showNoConnectionDialog(
                        deleteWaf.parentFragmentManager,
                        true,
                        deleteWaf.requireContext()
                    )
                    return
                }
                (deleteWaf.binding!!.Z as AppCompatTextView)
                    .isEnabled = false
                (deleteWaf.binding!!.a0 as ProgressBar).visibility = View.VISIBLE
                // The button is disabled and progress shown before the request starts; binding!!
                // throws if the binding is null.
                WolframAlphaBaseApplication.hideKeyboard(
                    deleteWaf.requireActivity(), null
                )
                // The error text is resolved now and handed to the request along with the address.
                val connectionError =
                    application
                        .getLocalizedString(
                            deleteWaf.context,
                            R.string.issue_communicating_with_wolfram_alpha_server
                        )
                FetchUrlCoroutine(deleteWaf, emailAddress, connectionError)
            }
        }
    }
}
