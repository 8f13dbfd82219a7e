/*
 * Builds the assumptions card shown among results. createView inflates the card layout, attaches a
 * click dispatcher to its heading text, and fills the panel with a short preview of the assumption
 * list. Each entry is typed with AssumptionText.a, filtered with AssumptionText.f and rendered
 * with AssumptionText.d into a row ending in a non-breaking space and an ellipsis. A final,
 * smaller "more" row shows that the list was cut short.
 */
package com.fenvetra.android.alphalibrary.view

import app.adapters.ResultsAdapter
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.assumptions.AssumptionText
import com.fenvetra.alpha.WAAssumption
import com.fenvetra.alpha.impl.WAAssumptionImpl
import com.fenvetra.android.alphapro.R
import androidx.fragment.app.FragmentActivity
import app.listeners.ViewClickDispatcher

class AssumptionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    companion object {

        private const val MAX_INITIAL_ASSUMPTIONS = 2


        @JvmStatic
        fun createView(activity: FragmentActivity, assumptions: Array<WAAssumption>): ViewGroup {
            val inflater = LayoutInflater.from(activity)
            val cardView = ResultsAdapter.createCardView(activity, R.layout.assumptions_view)
            val assumptionsView = cardView.findViewById<AssumptionsView>(R.id.assumptions_view)

            val assumptionsText = assumptionsView.findViewById<View>(R.id.assumptions_text)
            assumptionsText.setOnClickListener(ViewClickDispatcher(15, activity))

            val assumptionsPanel = assumptionsView.findViewById<LinearLayout>(R.id.assumptions_panel)

            var assumptionsCount = 0
            var index = 0
            // Shows at most MAX_INITIAL_ASSUMPTIONS (2) rows. Entries for which AssumptionText.f returns
            // true are skipped and do not count toward the limit.
            while (index < assumptions.size && assumptionsCount < MAX_INITIAL_ASSUMPTIONS) {
                // Each element is cast to WAAssumptionImpl, so a null element (through !!) or
                // another WAAssumption type (through the cast) throws here.
                val assumption = assumptions[index] as WAAssumptionImpl?
                val isNeedData = AssumptionText.a(assumption!!.getType())

                if (!AssumptionText.f(isNeedData)) {
                    val textView = inflater.inflate(R.layout.assumptions_row, assumptionsPanel, false) as TextView
                    val description = AssumptionText.d(activity, assumption, isNeedData, 0, true)
                    textView.text = description + "\u00a0\u2026" // ellipsis at end
                    // addView needs a position within 0..childCount. Rows are placed by
                    // assumptionsCount, which skipped entries do not advance.
                    if (assumptionsPanel.childCount >= assumptionsCount) {
                        assumptionsPanel.addView(textView, assumptionsCount)
                    }
                    assumptionsCount += 1
                }

                index += 1
            }

            // The loop stops early only when the cap is reached, which leaves index below the
            // size. Example: with five entries where the second is skipped, entries 0 and 2 fill
            // the two rows, the loop stops at index 3, and the "more" row goes in at position 2.
            // This row appears even if every unread entry would have been skipped.
            if (index < assumptions.size) {
                val textView = inflater.inflate(R.layout.assumptions_row, assumptionsPanel, false) as TextView
                textView.text = activity.getString(R.string.more_label) + "\u00a0\u2026" // ellipsis at end
                // textSize is in pixels, so the label shrinks by 3 px whatever the screen density.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.textSize - 3) // slightly smaller font size
                if (assumptionsPanel.childCount >= assumptionsCount) {
                    assumptionsPanel.addView(textView, assumptionsCount)
                }
            }

            return cardView
        }

    }

}
