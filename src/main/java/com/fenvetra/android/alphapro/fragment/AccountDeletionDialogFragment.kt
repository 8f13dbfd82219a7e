/*
 * Shows a rounded-corner dialog whose body text names the signed-in user's email and sets it in
 * Roboto Medium when that font is loaded. onCreateView inflates the layout, checks that the
 * required children exist and builds the binding. onViewCreated reads that binding to set the text
 * and the click handlers, and onDestroyView clears it, so the binding is only usable between those
 * two callbacks. In non-debug builds the layout text is swapped for another string resource and
 * the second button is hidden. Cancelling the dialog is reported to the hosting activity, which
 * must be a WolframAlphaProActivity.
 */
package com.fenvetra.android.alphapro.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import databinding.FragAccountDeletionDialogBinding
import app.listeners.ViewClickDispatcher
import spans.SpannableStringCustom

class AccountDeletionDialogFragment : DialogFragment() {

    /////////////
    // Members //
    /////////////

    var mBinding: FragAccountDeletionDialogBinding? = null

    /**
     * Taken from the application singleton when the fragment object is constructed, not when it is
     * attached.
     */
    val application: WolframAlphaProApplication =
        WolframAlphaProApplication.instance

    ///////////////
    // Callbacks //
    ///////////////

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.frag_account_deletion_dialog, container, false)
        // requireChild throws with the resource name when an ID is missing; the cast then throws
        // ClassCastException if the view is not an AppCompatTextView.
        val button1 = requireChild(view, R.id.frag_account_deletion_dialog_button1) as AppCompatTextView
        val button2 = requireChild(view, R.id.frag_account_deletion_dialog_button2) as AppCompatTextView
        val text1 = requireChild(view, R.id.frag_account_deletion_dialog_text_1) as AppCompatTextView
        // The title is only checked for presence and is not kept in the binding.
        requireChild(view, R.id.frag_account_deletion_dialog_title)
        val rootView = view as ConstraintLayout
        mBinding = FragAccountDeletionDialogBinding(rootView, button1, button2, text1)

        return rootView
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment keeps no reference to views that are being
        // destroyed.
        mBinding = null
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Get views
        val binding = mBinding!!
        // A var because non-debug builds replace it wholesale with another string.
        var contactEmail =
            binding.fragAccountDeletionDialogText1.text.toString()
        val supportEmail =
            getString(R.string.username_wolfram_com)

        // Debug builds keep the layout's own text and show both buttons.
        if (!application.isDebugBuild) {
            val xEmail =
                getString(R.string.your_subscription_is_still_active_to_unsubscribe_please_visit_the_google_play_store)
            contactEmail.replace(xEmail, "")
            // In release builds the shown message comes entirely from this resource.
            contactEmail =
                getString(R.string.we_re_sorry_to_see_you_go_please_monitor_your_email)
            binding.fragAccountDeletionDialogButton2.visibility = View.GONE
        }

        // Set text and style the text
        val text = contactEmail.replace(supportEmail, application.getCompleteProData().proAccountUserDetails.fullUserEmail)
        // Every occurrence of the support address is replaced with the user's full email, e.g.
        // "Write to S" with S the support address becomes "Write to " followed by the user's
        // email.
        val spannable = SpannableString(text)
        val robotoMedium = WolframAlphaBaseApplication.robotoMedium
        // With no loaded font the text is still shown, only unstyled.
        if (robotoMedium != null) {
            val span = SpannableStringCustom(robotoMedium)
            val startIndex = text.indexOf(application.getCompleteProData().proAccountUserDetails.fullUserEmail, 0, false)
            val endStartIndex = text.indexOf(application.getCompleteProData().proAccountUserDetails.fullUserEmail, 0, false)
            spannable.setSpan(
                span,
                startIndex,
                application.getCompleteProData().proAccountUserDetails.fullUserEmail.length + endStartIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Set whether or not a span was applied.
        binding.fragAccountDeletionDialogText1.text = spannable

        // Bind button onclick handlers
        val fragmentManager = parentFragmentManager
        binding.fragAccountDeletionDialogButton1.setOnClickListener(
            ViewClickDispatcher(7, this)
        )
        // The listener is attached even in release builds, where the button is hidden.
        binding.fragAccountDeletionDialogButton2.setOnClickListener(
            ClickActionListener(
                this, fragmentManager, 0
            )
        )
    }

    /**
     * The dialog is styled with RoundedCornersDialog instead of the default dialog theme.
     */
    override fun getTheme(): Int = R.style.RoundedCornersDialog

    /**
     * Runs when the dialog is cancelled, e.g. by back or an outside touch, not when it is
     * dismissed in code; the cast throws if the host is a different activity.
     */
    override fun onCancel(
        dialog: DialogInterface
    ) {
        (requireActivity() as WolframAlphaProActivity).onAccountDeletionDialogCancelled(true)
    }

    // Finds a required child view or fails with the name of the missing ID
    private fun requireChild(parent: View, id: Int): View {
        // findViewById searches the parent and all of its descendants.
        val child: View? = parent.findViewById(id)
        return child
            ?: throw NullPointerException(
                "Missing required view with ID: " + parent.resources.getResourceName(id)
            )
    }
}
