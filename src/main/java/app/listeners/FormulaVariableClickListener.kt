package app.listeners

import android.view.View
import android.widget.ImageView
import app.items.AssumptionChoicesItem
import app.items.AssumptionChoicesViewHolder
import com.fenvetra.android.alphapro.R

/**
 * A formula variable row of the assumptions screen (a radio group per assumption): the tapped
 * row's checkmark shows, the others hide, and its input becomes the one sent with the next query
 * (kept in the item's formula variable inputs, under itself, so key + value is the input); the
 * label map gets the header and the chosen variable.
 */
class FormulaVariableClickListener(
    private val viewHolder: AssumptionChoicesViewHolder,
    private val mode: Int,
    private val item: AssumptionChoicesItem
) : View.OnClickListener {

    override fun onClick(view: View) {
        val panel = viewHolder.itemPanel ?: return
        val checkmarks = panel.tag as? List<*> ?: return
        val checkmark = view.findViewById<ImageView>(R.id.formula_variable_checkmark)
        for (mark in checkmarks) {
            if (mark is ImageView) {
                val checked = mark === checkmark
                mark.visibility = if (checked) View.VISIBLE else View.INVISIBLE
                mark.tag = checked
                mark.setTag(R.integer.radio_button_states_key, checked)
            }
        }
        val input = view.getTag(R.integer.formula_variable_key) as? String ?: return
        item.assumption?.g()?.forEach { item.mFormulaVarInputsHashMap.remove(it) }
        item.mFormulaVarInputsHashMap[input] = ""
        val firstPart = view.getTag(R.integer.formula_button_labels_first_part_key)?.toString() ?: return
        val lastPart = view.getTag(R.integer.formula_button_labels_last_part_key)?.toString() ?: ""
        item.mAssumptionsTextHashMap[firstPart] = lastPart.removePrefix(": ")
    }
}
