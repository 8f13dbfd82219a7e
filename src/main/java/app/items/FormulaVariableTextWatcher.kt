package app.items

import android.text.Editable
import android.text.TextWatcher
import com.fenvetra.android.alphapro.R
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.regex.Pattern

class FormulaVariableTextWatcher(
    private val owner: FormulaVariableItem?,
    private val viewHolder: AssumptionEditViewHolder?
) : TextWatcher {

    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        // The edit text's formula_variable_key tag must be a String; a null holder or tag makes
        // this cast throw.
        val input: String = viewHolder?.valueEditText?.getTag(R.integer.formula_variable_key) as String
        val value = s.toString()
        // Empty text changes nothing, so clearing the field keeps the last stored value.
        if (value.isNotEmpty()) {
            // owner and its assumption must be non-null while text changes; !! throws otherwise.
            for (pattern in owner?.assumption?.g()!!) {
                try {
                    // Collects every double-quoted substring. For example, the pattern x->"5"
                    // yields groups ["5"] and the split ["x", "\"5\""].
                    val inputMatcher = Pattern.compile("\"([^\"]*)\"").matcher(pattern)
                    val matchList: MutableList<String> = ArrayList()
                    while (inputMatcher.find()) {
                        matchList.add(inputMatcher.group(1))
                    }
                    val groups: MutableList<String> = matchList.subList(0, matchList.size)
                    val patternSplit = pattern.split("->".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    val inputSplit = input.split("->".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    // Only two-part patterns whose left side matches the edited variable are
                    // updated. A value equal to the URL-encoded group is skipped.
                    if (patternSplit.size == 2 &&
                        patternSplit[0] == inputSplit[0] && groups.isNotEmpty() &&
                        groups[groups.size / 2] != URLEncoder.encode(value, "UTF-8")
                    ) {
                        // The key keeps its trailing arrow, for example "x->".
                        val variableName: String = inputSplit[0] + "->"
                        groups[groups.size / 2] = value

                        /*
                        * The content in quotes in between ->'s somewhere is what the user
                        * entered in the edit view
                        */
                        val userDefinedValue = "\"$value\""

                        /*
                        * Set the value of the variable that the assumption is asking about,
                        * to what ever the user typed in.
                        */
                        owner.formulaVarInputs?.put(variableName, userDefinedValue)

                        /*
                        * Put the variable that the assumption is asking about as the key,
                        * and the thing that the user typed as the value
                        */owner.assumptionsTexts?.put(viewHolder?.valueEditText?.getTag(R.integer.formula_variable_label_key) as String,
                            value)
                    }
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
