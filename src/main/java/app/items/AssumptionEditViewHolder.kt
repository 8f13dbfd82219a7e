/*
 * Holds the value field and the name label of one formula-variable row, each looked up once at
 * construction and null when the view or id is missing. Clicks go straight to FlexibleViewHolder's
 * handling.
 */
package app.items

import android.view.View
import android.widget.TextView
import eu.davidea.viewholders.FlexibleViewHolder
import com.fenvetra.android.alphalibrary.view.AssumptionsEditTextView
import com.fenvetra.android.alphapro.R
import eu.davidea.flexibleadapter.FlexibleAdapter

class AssumptionEditViewHolder(
    view: View?,
    adapter: FlexibleAdapter<*>?
) : FlexibleViewHolder(view, adapter, false) {

    @JvmField
    val valueEditText: AssumptionsEditTextView? =
        view?.findViewById(R.id.formula_variable_value)

    @JvmField
    val nameText: TextView? = view?.findViewById(R.id.formula_variable_name)

    /** The watcher this holder's field carries; the next bind takes it off. */
    @JvmField
    var textWatcher: FormulaVariableTextWatcher? = null

    override fun onClick(view: View) {
        super.onClick(view)
    }
}
