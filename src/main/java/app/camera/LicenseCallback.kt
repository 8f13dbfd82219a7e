/*
 * Receives the licence check's outcome and its error codes through the FragmentCallback held in
 * content, which gives the fragment, activity and application. Both paths do nothing once the
 * activity is finishing, and they hand UI work to the fragment's main handler.
 */
package app.camera

import android.widget.Toast
import app.tasks.LicenseCheckerCallback
import com.fenvetra.android.alphalibrary.FragmentCallback
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.DelayedFragmentAction
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment
import com.fenvetra.android.alphapro.R

/**
 * The licence check's callback (it stood in AdapterHolder): content is the FragmentCallback that
 * started the check. Codes 256 (licensed) and 291 (retry) unlock; any other code shows the
 * unlicensed dialog. Error codes 1 to 6 are the licensing client's own errors.
 */
class LicenseCallback(var content: Any?) : LicenseCheckerCallback {

	override fun handleResultCode(param1Int: Int): Unit {
		// content must be a FragmentCallback: null or any other type makes the cast throw, as do a
		// fragment or activity of another class.
		val wa = this.content as FragmentCallback
		val wafragment = wa.fragment as WolframAlphaFragment
		val wafragactivity = wa.activity as WolframAlphaActivity

		if (!wafragactivity.isFinishing) {
			// Trace for 291: the flag is set and only the action callback is posted. For 300: the
			// flag stays unchanged, and the action callback is posted, then a
			// DelayedFragmentAction with 0.
			val unlocked = param1Int == 256 || param1Int == 291
			if (unlocked)
				(wa.application as WolframAlphaBaseApplication).isProUnlocked = true
			// This is posted in both cases and ahead of the delayed action, so the handler's queue
			// runs it first.
			wafragment.mainHandler.post(wafragment.actionCallback)
			if (!unlocked)
				wafragment.mainHandler.post(DelayedFragmentAction(wafragment, 0))
		}
	}

	override fun showErrorToast(errorCode: Int): Unit {
		val wa = this.content as FragmentCallback
		val activity = wa.activity as WolframAlphaActivity

		if (!activity.isFinishing) {
			var str: String
			// A code outside 1 to 6 leaves str empty, so the message is formatted with an empty
			// name.
			when (errorCode) {
				1 -> str = "ERROR_INVALID_PACKAGE_NAME"
				2 -> str = "ERROR_NON_MATCHING_UID"
				3 -> str = "ERROR_NOT_MARKET_MANAGED"
				4 -> str = "ERROR_CHECK_IN_PROGRESS"
				5 -> str = "ERROR_INVALID_PUBLIC_KEY"
				6 -> str = "ERROR_MISSING_PERMISSION"
				else -> str = ""
			}
			// The localized template takes the error name through String.format and is prefixed
			// with "Error: ". After the toast, a refresh is posted on the fragment.
			val s = (wa.application as WolframAlphaBaseApplication).getLocalizedString(activity, R.string.application_error)
			Toast.makeText(activity, "Error: ${String.format(s, str)}",
				Toast.LENGTH_SHORT).show()
			(wa.fragment as WolframAlphaFragment).postDelayedRefresh()
		}
	}
}
