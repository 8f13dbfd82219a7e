/*
 * Renders one assumption as a FlexibleAdapter list item and rebuilds its rows on each bind.
 * bindViewHolder picks one of three layouts. A diagram image is loaded by BitmapLoadTask and
 * delivered back through onImageLoaded. A list of text choices sends its clickable rows to the
 * activity through AssumptionChoiceClickListener. In formula mode, radio-style variable rows go to
 * FormulaVariableClickListener. The text and formula layouts drop rows left by an earlier bind,
 * past the panel's first two children, before adding their own. The activity is taken from the
 * holder's context on each bind and is read later by the row listeners.
 */
package app.items

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.async.BitmapLoadTask
import app.async.ImageLoadCallback
import eu.davidea.viewholders.FlexibleViewHolder
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import app.listeners.FormulaVariableClickListener
import app.assumptions.AssumptionText as j0_2
import com.fenvetra.alpha.WAImage
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.alpha.impl.WAAssumptionImpl
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * Identity rests on mId alone. radioCounter is a mutable property, so it keeps counting across
 * binds of this item.
 */
class AssumptionChoicesItem(
    @JvmField val mId: String,
    val assumption: WAAssumptionImpl?,
    private val formulaMode: Boolean,
    private var radioCounter: Int,
    val mFormulaVarInputsHashMap: HashMap<String, String>,
    val mAssumptionsTextHashMap: HashMap<String, String>
) : AbstractFlexibleItem<FlexibleViewHolder>(), ImageLoadCallback {

    private lateinit var mLayoutInflater: LayoutInflater
    /**
     * Assigned on each bind, before any AssumptionChoiceClickListener is attached, so every
     * listener created here finds it set.
     */
    lateinit var mWolframAlphaActivity: WolframAlphaActivity

    private val fragmentHelper: WolframAlphaBaseApplication = WolframAlphaBaseApplication.sharedInstance

    /**
     * Items with the same mId are equal whatever their assumptions hold, and hashCode uses the
     * same key so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is AssumptionChoicesItem) {
            mId == other.mId
        } else false
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): FlexibleViewHolder {
        return AssumptionChoicesViewHolder(view, adapter)
    }

    override fun getLayoutRes(): Int {
        return R.layout.assumption_choices_view
    }

    override fun hashCode(): Int {
        return mId.hashCode()
    }

    /**
     * Callback handed to BitmapLoadTask. A null bitmap or view leaves the diagram view as it was.
     * adjustViewBounds lets the ImageView keep the bitmap's aspect ratio.
     */
    override fun onImageLoaded(bitmap: Bitmap?, view: ImageView?) {
        if (view != null && bitmap != null) {
            view.setImageBitmap(bitmap)
            view.adjustViewBounds = true
        }
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: FlexibleViewHolder,
        position: Int,
        payload: MutableList<Any>
    ) {
        val viewHolder: AssumptionChoicesViewHolder = holder as AssumptionChoicesViewHolder
        val context: Context? = viewHolder.containerView?.context
        // Binding requires the holder's context to be a WolframAlphaActivity and the item to carry
        // a non-null assumption, otherwise the cast here or the !! below throws.
        mWolframAlphaActivity = context as WolframAlphaActivity
        mLayoutInflater = LayoutInflater.from(mWolframAlphaActivity)
        val assumption: WAAssumptionImpl = this.assumption!!
        val itemPanel: LinearLayout? = viewHolder.itemPanel
        val firstLineView: TextView? = viewHolder.firstLineText
        val diagramView: ImageView? = viewHolder.diagramView
        var i: Int
        if (!formulaMode) {
            // The diagram hides the panel and its rows; the panel keeps its two fixed children for
            // a later bind. The bitmap arrives later through onImageLoaded.
            if (assumption.getType() == "Diagram") {
                itemPanel?.visibility = View.GONE
                diagramView?.visibility = View.VISIBLE

                // The error text is resolved on the bind path and handed to the task, along with
                // this item as its ImageLoadCallback and the diagram view as its target.
                val image: WAImage = assumption.f()
                val errorMessage: String = mWolframAlphaActivity.getString(R.string.issue_communicating_with_wolfram_alpha_server)
                BitmapLoadTask(this, image, diagramView, errorMessage).execute()
            } else {
                diagramView?.visibility = View.GONE
                itemPanel?.visibility = View.VISIBLE
                val assumptionType: Int = j0_2.a(assumption.getType())
                val inputs: Array<String> = assumption.g()
                // isFormulaModeFound is false unless the top fragment is an AssumptionsFragment
                // with formulaMode set, and it becomes the expanded flag of every row listener
                // made below.
                val fragment: Fragment? = WolframAlphaBaseApplication.getTopFragment(mWolframAlphaActivity.supportFragmentManager)
                val isFormulaModeFound: Boolean = (fragment as? AssumptionsFragment)?.formulaMode ?: false
                // Children 0 and 1 are the panel's fixed views, so clearing starts after them. For
                // example, with 5 children the loop runs for i = 2, 3, 4 and leaves 2.
                i = 2
                if (itemPanel != null) {
                    val childCount: Int = itemPanel.childCount
                    while (i < childCount) {
                        // Each removal shrinks the panel, so the old row to drop is always at 2.
                        if (2 < itemPanel.childCount) {
                            itemPanel.removeViewAt(2)
                        }
                        i++
                    }
                }
                // Row i is built from inputs[i], and row 0 reuses firstLineView instead of
                // inflating a new view.
                val inputsCount: Int = inputs.size
                var inputIndex: Int = 0
                while (inputIndex < inputsCount) {
                    /* Add the second text if it's required */
                    if (inputIndex == 1) {
                        // This header is only considered once the loop reaches the second input,
                        // so a single-input assumption never gets it. It goes in at index 2, above
                        // every row appended afterwards.
                        if (j0_2.e(assumption)) {
                            val usedAs: String = j0_2.d(mWolframAlphaActivity,
                                assumption, assumptionType, -1, false)
                            val usedAsView: View = mLayoutInflater
                                    .inflate(R.layout.assumption_choices_text, itemPanel, false)
                            val divider: View? = usedAsView.findViewById(R.id.assumption_choices_text_divider)
                            if (divider != null) {
                                divider.visibility = View.GONE
                            }
                            val textView: TextView = usedAsView.findViewById(R.id.assumption_choices_text)
                            textView.text = usedAs
                            // Both the header view and its text view are made non-clickable, so
                            // taps on the header do nothing.
                            usedAsView.isClickable = false
                            textView.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                mWolframAlphaActivity.getResources()
                                        .getDimension(R.dimen.assumption_choices_instead_use_as_textSize))
                            textView.setTextColor(mWolframAlphaActivity.getColor(R.color.assumption_choices_instead_use_as_textColor))
                            textView.setClickable(false)

                            // Change the color of first line text
                            firstLineView?.setTextColor(mWolframAlphaActivity.getColor(R.color.assumption_choices_firstLine_textSize))
                            itemPanel?.addView(usedAsView, 2)
                        }
                    }
                    val assumptionInputs: Array<String> = assumption.g()
                    /*
                    * Add the first row text. If Formula Variable, then it's different.
                    */
                    val inputText: String
                    // For FormulaVariableInclude the last j0_2.d argument is always false. For
                    // other types it is true only on row 0, so the third row of any type passes
                    // false.
                    inputText = if (assumption.getType() == "FormulaVariableInclude") {
                        j0_2.d(mWolframAlphaActivity,
                            assumption, assumptionType, inputIndex, false)
                    } else {
                        j0_2.d(mWolframAlphaActivity,
                            assumption, assumptionType, inputIndex, inputIndex == 0)
                    }
                    val rowView: View?
                    if (inputIndex == 0) {
                        // The checkmark shows only when j0_2.e(assumption) is false and the type
                        // is not FormulaVariableInclude.
                        val vCheckmark: ImageView? = viewHolder.checkmarkView
                        if (j0_2.e(assumption) || assumption.getType() == "FormulaVariableInclude") {
                            vCheckmark?.visibility = View.GONE
                        } else {
                            vCheckmark?.visibility = View.VISIBLE
                        }
                        val vDivider: View? = viewHolder.lowerDividerView
                        // Both margins are reset to zero on every bind, so the lower divider is
                        // not indented by whatever the layout or an earlier bind set.
                        val vParams: LinearLayout.LayoutParams? = vDivider?.layoutParams as LinearLayout.LayoutParams?
                        vParams?.marginStart = 0
                        vParams?.marginEnd = 0

                        /* Set text for the first row */
                        firstLineView?.text = inputText
                        // When j0_2.e(assumption) is true, the first line keeps its layout style
                        // and later takes the color set beside the header. Otherwise it loses its
                        // background and takes the other rows' color and size.
                        if (!j0_2.e(assumption)) {
                            /* Give the first row the style of the other rows */
                            firstLineView?.background = null
                            if (firstLineView != null) {
                                firstLineView.setTextColor(firstLineView.context.getColor(R.color.assumption_choices_otherLines_textColor))
                                firstLineView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    mWolframAlphaActivity.getResources()
                                            .getDimension(R.dimen.assumption_choices_otherLines_textSize))
                            }
                            if (assumption.getType() == "FormulaVariableInclude") {
                                firstLineView?.isClickable = true
                            }
                        }
                        rowView = firstLineView
                    } else {
                        /* For all rows other than the first */
                        val lastIndex: Int = assumptionInputs.size - 1
                        // Inflated with the panel as parent only for layout params. addView below
                        // appends it after the existing rows and any header.
                        val view: View = mLayoutInflater.inflate(R.layout.assumption_choices_text, itemPanel, false)
                        rowView = view
                        val textView = view.findViewById<TextView>(R.id.assumption_choices_text)
                        textView.text = inputText
                        if (j0_2.e(assumption) || assumption.getType() == "FormulaVariableInclude") {
                            /* Leave at default style */
                        } else {
                            /* Change the text color for everything other than the first row */
                            textView.setTextColor(view.context.getColor(R.color.assumption_choices_item_view_otherrows_not_instead_use_as_textColor))
                        }

                        /* Hide bottom divider if it's the last row */
                        if (inputIndex == lastIndex) {
                            // For example, with three inputs lastIndex is 2, so only the third row
                            // hides its divider.
                            view.findViewById<View>(R.id.assumption_choices_text_divider).visibility = View.GONE
                        }

                        /* Add this view to the item panel */
                        itemPanel?.addView(view)
                    }

                    /* If text is clickable (other than first row), then attach the select text pattern and mode info */
                    if (inputIndex != 0 || assumption.getType() == "FormulaVariableInclude") {
                        // The clickable rows are every row after the first, plus the first when
                        // the type is FormulaVariableInclude. Each carries the raw input string as
                        // its plain tag and the j0_2.d text (last argument true) under
                        // assumption_choices_key.
                        rowView?.tag = assumptionInputs[inputIndex]
                        rowView?.setTag(R.integer.assumption_choices_key,
                            j0_2.d(mWolframAlphaActivity,
                                assumption, assumptionType, inputIndex, true))

                        /* Attach a click listener for this element */rowView?.setOnClickListener(AssumptionChoiceClickListener(this, isFormulaModeFound))
                    } else {
                        // The first line takes no click, whatever an earlier bind gave it.
                        rowView?.setOnClickListener(null)
                        rowView?.isClickable = false
                    }
                    inputIndex++
                }
            }
        } else {
            // Formula mode shows the j0_2.d text with index -1 as a bold header, then one
            // selectable row per variable. The cast throws unless the top fragment is an
            // AssumptionsFragment.
            val assumptionType: Int = j0_2.a(assumption.getType())
            val fragment: AssumptionsFragment =
                WolframAlphaBaseApplication.getTopFragment(mWolframAlphaActivity.supportFragmentManager) as AssumptionsFragment
            if (firstLineView != null) {
                firstLineView.text = j0_2.d(mWolframAlphaActivity, assumption, assumptionType, -1, false)
            }
            firstLineView?.typeface = Typeface.create("sans-serif-bold", Typeface.NORMAL)
            firstLineView?.setTextColor(mWolframAlphaActivity.getColor(R.color.assumption_choices_item_view_formula_header_textColor))
            val numberOfVariables: Int = assumption.getCount()
            // Rows are rebuilt only when the panel does not already hold the two fixed children
            // plus one per variable. A getCount() of 3 means 5 children, and a panel that already
            // has 5 keeps its rows and checkmark state untouched. A null panel skips building
            // altogether.
            if (itemPanel == null || itemPanel.childCount != numberOfVariables + 2) {
                if (itemPanel != null) {
                    // Rows of an earlier bind go; the two fixed children stay.
                    itemPanel.removeViews(2, itemPanel.childCount - 2)

                    /*
                    * Create a formula variable choice item for each formula variable in the
                    * assumption
                    */
                    val checkmarks = ArrayList<ImageView>(0)
                    // The checkmarks are collected in row order, so entry i of the list belongs to
                    // variable i.
                    i = 0
                    while (i < numberOfVariables) {
                        val variableChoiceView: ViewGroup = mLayoutInflater
                                .inflate(R.layout.formula_variable_choice_view, itemPanel, false)
                                as ViewGroup
                        val descriptionText = variableChoiceView.findViewById<View>(R.id.formula_variable_name) as TextView
                        // Row i reads assumption.e()[i] and assumption.g()[i], so both arrays need
                        // at least getCount() entries or indexing throws.
                        descriptionText.text = assumption.e()[i]
                        // At most one row starts checked: the row whose 0-based index equals c()
                        // minus one. A c() of 2 marks row 1, the second.
                        val checkmark = variableChoiceView.findViewById<ImageView>(R.id.formula_variable_checkmark)

                        /* Check the radio button that is selected */
                        if (assumption.c() - 1 == i) {
                            var `val`: Any = true
                            checkmark.tag = `val`
                            checkmark.setTag(R.integer.radio_button_states_key, `val`)
                        } else {
                            // INVISIBLE rather than GONE keeps the checkmark's space, so selected
                            // and unselected rows line up. Both the plain tag and
                            // radio_button_states_key hold the Boolean state.
                            checkmark.visibility = View.INVISIBLE
                            var `val`: Any = false
                            checkmark.tag = `val`
                            checkmark.setTag(R.integer.radio_button_states_key, `val`)
                        }

                        /* Set unique radio group ID and other button-specific data */
                        variableChoiceView.tag = "FORMULA_VARIABLE_RADIO_" + radioCounter++
                        variableChoiceView.setTag(R.integer.formula_variable_key, assumption.g()[i])
                        // The radio tag above is post-incremented, so starting at 0 with three
                        // variables gives suffixes 0, 1, 2 and leaves the counter at 3. The first
                        // label part is the header text set above, and the last part is ": " plus
                        // the variable's description.
                        variableChoiceView.setTag(R.integer.formula_button_labels_first_part_key, firstLineView?.text)
                        variableChoiceView.setTag(R.integer.formula_button_labels_last_part_key, ": " + assumption.e()[i])

                        /* Attach a click listener for this element */variableChoiceView.setOnClickListener(FormulaVariableClickListener(viewHolder, 1, this))

                        /* Add this view to the item panel */
                        itemPanel.addView(variableChoiceView)
                        checkmarks.add(checkmark)
                        i++
                    }

                    /*
                    * Keep the checkmarks in the Tag property of the item panel
                    */
                    itemPanel.tag = checkmarks
                }
            }
        }
    }
}
