package app.items

import app.camera.l1_2
import android.view.View
import com.google.android.gms.internal.mlkit_vision_common.j0_2
import com.fenvetra.alpha.impl.WAAssumptionImpl
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragment
import com.fenvetra.android.alphapro.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import m9.a_2
import java.util.HashMap

class FormulaVariableItem(
    val formulaId: String,
    val assumption: WAAssumptionImpl?,
    val position: Int,
    val formulaVarInputs: HashMap<*, *>,
    val assumptionsTexts: HashMap<*, *>,
    val assumptionsFragment: AssumptionsFragment?,
   ) : a_2() {
  val sharedPayload = WolframAlphaBaseApplication.sharedInstance
  override fun a(): Int {
    return R.layout.formula_variable_edit_view
  }
  /**
   * Items are equal when formulaId matches, so the adapter treats rebuilt items for the same
   * formula as one row; hashCode uses the same field to stay consistent.
   */
  override fun equals(other: Any?): Boolean {
    if (other is FormulaVariableItem) {
      val inItem = other as FormulaVariableItem?
      return this.formulaId == inItem!!.formulaId
    }
    return false
  }
  override fun h(
      view: View?, adapter: FlexibleAdapter<*>?): l1_2 {
    return AssumptionEditViewHolder(view, adapter)
  }
  override fun m(adapter: FlexibleAdapter<*>?, holder: l1_2?,
                 position: Int, payloads: List<Any?>?) {
    val holderView = holder as AssumptionEditViewHolder?
    if (assumption!!.h() != null && holderView != null) {
      holderView!!.nameText?.let {
        val wolframApplication = AssumptionsFragment.wolframApplication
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
        valueEdit!!.setAssumptionsFragment(assumptionsFragment)
        valueEdit!!.setShowSoftInputOnFocus(false)
        valueEdit!!.setText(assumption.e()[0])
        // The position-based tag lets this field be found by tag later.
        valueEdit!!.setTag("FORMULA_VARIABLE_" + this.position)
        valueEdit!!.setTag(R.integer.formula_variable_key, assumption.g()[0])
        // Runs after the label text is set above, so this tag holds the shortened label, not the
        // raw template.
        valueEdit!!.setTag(R.integer.formula_variable_label_key,
            holderView!!.nameText?.text)
        valueEdit!!.addTextChangedListener(FormulaVariableTextWatcher(this,
            holderView))
      }
    }
  }
  override fun hashCode(): Int {
    return formulaId.hashCode()
  }
}
