package androidx.activity

import app.camera.AdapterHolder
import android.widget.Toast
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.FeedbackFragment
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment
import com.fenvetra.android.alphapro.R

/**
 * Runs one of the app's small tasks, selected by [taskId], on [payload] and [argument]:
 * 14 reports the feedback send, 15 puts text into the query input. The library tasks that shared
 * this class, and task 13 that nothing starts, are in o_2Library.kt (out of the build).
 */
class o_2(val payload: Any?, val taskId: Int, val argument: Any?) :
    Runnable {

    /**
     * Dispatches on taskId, and each branch casts payload and argument to the types that branch
     * expects. A mismatched pair fails with a ClassCastException, or a NullPointerException when a
     * null reaches a non-null cast.
     */
    override fun run() {
        when (taskId) {
            14 -> {
                val holder = payload as AdapterHolder
                val answer = argument as String
                val fragment = holder.content as FeedbackFragment
                val progressDialog = fragment.pdf
                if (progressDialog != null) {
                    // The progress dialog is dismissed before either outcome, so it never stays
                    // open after an error.
                    progressDialog.dismissAllowingStateLoss()
                }
                val activity = fragment.getActivity()
                if (activity != null) {
                    // An empty answer from the server is treated as a failed send and shows the
                    // error path.
                    if (answer.isEmpty()) {
                        WolframAlphaActivity.showError(fragment.app.getCurrentResult(), false, activity)
                    } else {
                        Toast.makeText(
                            activity,
                            R.string.feedback_success_message,
                            Toast.LENGTH_SHORT
                        ).show()
                        // onFeedbackSent is skipped for an activity that is finishing or
                        // destroyed, though the toast is still shown.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            (activity as WolframAlphaActivity).onFeedbackSent(true)
                        }
                    }
                }
            }
            15 -> {
                val fragment = payload as WolframAlphaFragment
                val extractedText = argument as String
                fragment.queryInput.setText(extractedText)
                // Moves the cursor to the end of the text that was just set.
                fragment.queryInput.setSelection(fragment.queryInput.text.length)
            }
        }
    }
}
