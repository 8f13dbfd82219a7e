/*
 * Forwards a row click to the item's activity, passing false and the expanded flag fixed at
 * construction.
 */
package app.items

import android.view.View

class AssumptionChoiceClickListener(
    private val item: AssumptionChoicesItem,
    private val expanded: Boolean
) : View.OnClickListener {
    override fun onClick(view: View) {
        item.mWolframAlphaActivity.onAssumptionChoiceClick(view, false, expanded)
    }
}
