/*
 * Binds one formula variable to an editable row in a FlexibleAdapter list. createViewHolder makes
 * an AssumptionEditViewHolder. bindViewHolder writes a label from the assumption's template and
 * fills the value field from the first entries of the assumption's value arrays. The holder stores
 * the current text watcher so that each bind can swap it out. Equality and hashing use formulaId
 * only.
 */
package app.items

import eu.davidea.viewholders.FlexibleViewHolder
import android.view.View
import app.assumptions.AssumptionText as j0_2
import com.fenvetra.alpha.impl.WAAssumptionImpl
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragment
import com.fenvetra.android.alphapro.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import java.util.HashMap

class FormulaVariableItem(
    val formulaId: String,
    val assumption: WAAssumptionImpl?,
    val position: Int,
    val formulaVarInputs: HashMap<String, String>,
    val assumptionsTexts: HashMap<String, String>,
    val assumptionsFragment: AssumptionsFragment?,
   ) : AbstractFlexibleItem<FlexibleViewHolder>() {
  val sharedPayload = WolframAlphaBaseApplication.sharedInstance
  override fun getLayoutRes(): Int {
    return R.layout.formula_variable_edit_view
  }
  /**
   * Only formulaId is compared, in line with hashCode, so a rebuilt item for the same formula
   * counts as the same row.
   */
  override fun equals(other: Any?): Boolean {
    if (other is FormulaVariableItem) {
      val inItem = other as FormulaVariableItem?
      return this.formulaId == inItem!!.formulaId
    }
    return false
  }
  override fun createViewHolder(
      view: View, adapter: FlexibleAdapter<IFlexible<*>>): FlexibleViewHolder {
    return AssumptionEditViewHolder(view, adapter)
  }
  override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: FlexibleViewHolder,
                 position: Int, payloads: MutableList<Any>) {
    val holderView = holder as AssumptionEditViewHolder?
    if (assumption!!.h() != null && holderView != null) {
      holderView!!.nameText?.let {
        val wolframApplication = AssumptionsFragment.alphaState
        val template: String = assumption.h()
        // Only the text before the "${field}" placeholder is used as the label
        it.text = if (template.contains("\${field}")) {
          j0_2.b(template.substring(0, template.indexOf("\${field}")))
        } else {
          j0_2.b(template)
        }
      }
    }
    if (holderView != null) {
      val valueEdit =
          holderView!!.valueEditText
      if (valueEdit != null) {
        valueEdit!!.assumptionsFragment = assumptionsFragment
        valueEdit!!.setShowSoftInputOnFocus(false)
        // A recycled field drops the watcher of the item bound to it before.
        valueEdit!!.removeTextChangedListener(holderView!!.textWatcher)
        // Only index 0 of e() and g() is used. The plain tag uses this item's own position field,
        // not the bind position argument. The label tag copies the label's text as it is after the
        // label step above.
        valueEdit!!.setText(assumption.e()[0])
        valueEdit!!.setTag("FORMULA_VARIABLE_" + this.position)
        valueEdit!!.setTag(R.integer.formula_variable_key, assumption.g()[0])
        valueEdit!!.setTag(R.integer.formula_variable_label_key,
            holderView!!.nameText?.text)
        // The new watcher is attached only after setText, so filling the field does not fire it.
        // It is stored on the holder so that the next bind of this holder can remove it.
        holderView!!.textWatcher = FormulaVariableTextWatcher(this,
            holderView)
        valueEdit!!.addTextChangedListener(holderView!!.textWatcher)
      }
    }
  }
  override fun hashCode(): Int {
    return formulaId.hashCode()
  }
}
