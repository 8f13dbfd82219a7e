/*
 * Shows the assumptions of the application's current query result as a list, in one of two modes
 * chosen by formulaMode. onCreateView inflates the layout and builds the view binding by hand.
 * onViewCreated restores saved state, sets the title, turns each matching assumption into a list
 * item and hands the items to an adapter. Two maps, formulaVarInputs and assumptionsTextMap, are
 * created or restored there, and the same instances are passed to every item and saved with the
 * instance state. onViewCreated must run before onConfigurationChanged, onKey or the two view
 * getters, because they read lateinit fields that it sets.
 */
package com.fenvetra.android.alphalibrary.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import androidx.viewbinding.ViewBindings as d7_2
import app.assumptions.AssumptionText as j0_2
import com.fenvetra.alpha.impl.WAAssumptionImpl
import com.fenvetra.alpha.impl.WAQueryResultImpl
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.keyboard.WolframAlphaKeyboardPairView
import com.fenvetra.android.alphapro.R

import app.items.AssumptionChoicesItem
import app.items.FormulaVariableItem
import viewbinding.AssumptionsLayoutBinding

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible

class AssumptionsFragment : WolframBaseFragment(), View.OnKeyListener {

    companion object {
        /**
         * Read anew on each access, so it always returns the current sharedInstance of the
         * application class.
         */
        val alphaState: WolframAlphaBaseApplication get() = WolframAlphaBaseApplication.sharedInstance
    }

    /**
     * When true, only assumptions for which the category test in onViewCreated returns true are
     * listed, and the formula title is used; it is saved and restored under the key "is formula".
     */
    var formulaMode = false

    private lateinit var activity: WolframAlphaActivity

    /**
     * Built on the first onViewCreated and not cleared in onDestroyView, so a recreated view gets
     * the same adapter instance.
     */
    private var assumptionsAdapter: FlexibleAdapter<IFlexible<*>>? = null

    private var binding: AssumptionsLayoutBinding? = null

    private lateinit var contentView: RelativeLayout

    /**
     * Passed to every formula item along with a start offset; it is restored from saved state when
     * present, otherwise it starts as a new empty map.
     */
    lateinit var formulaVarInputs: LinkedHashMap<String, String>

    private lateinit var assumptionsTextMap: LinkedHashMap<String, String>

    private lateinit var assumptionsItems: ArrayList<IFlexible<*>>

    var keyboardPairView: WolframAlphaKeyboardPairView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(
            R.layout.frag_assumptions_recycler_view,
            container,
            false
        )

        // Fails at once with the resource name if the layout lacks the recycler view, so a layout
        // change shows up as a clear crash here.
        val recyclerView = d7_2.findChildViewById<RecyclerView>(view, R.id.assumptions_recycler_view) as RecyclerView?
            ?: throw NullPointerException(
                "Missing required view with ID: " +
                    view.resources.getResourceName(R.id.assumptions_recycler_view)
            )
        // The layout's root must be a RelativeLayout, or this cast throws ClassCastException.
        val root = view as RelativeLayout

        binding = AssumptionsLayoutBinding(root, recyclerView, root)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed views be collected while the fragment itself
        // stays alive.
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys must match the ones read in onViewCreated, including the triple-s spelling.
        // Each map is saved only once onViewCreated has initialized it.
        outState.putBoolean("is formula", formulaMode)
        if (::assumptionsTextMap.isInitialized) {
            outState.putSerializable("asssumptions text hash map", assumptionsTextMap)
        }
        if (::formulaVarInputs.isInitialized) {
            outState.putSerializable("formula variable inputs hash map", formulaVarInputs)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws ClassCastException under any other activity; titles, keyboard hiding and starting
        // queries all need this type.
        activity = getActivity() as WolframAlphaActivity
        val title = activity.getString(R.string.assumptions_activity_label)
        // Always sets the assumptions label first; the toolbar title below then switches to the
        // formula label in formula mode.
        WolframAlphaActivity.setActivityTitle(title, activity)

        with (savedInstanceState) {
            if (this != null) {
                if (containsKey("is formula")) {
                    formulaMode = getBoolean("is formula")
                }
                // Each value is type-checked before the unchecked cast, so a missing key or a
                // value of another type leaves the field uninitialized, and an empty map is
                // created later.
                if (containsKey("formula variable inputs hash map") &&
                    getSerializable("formula variable inputs hash map") is LinkedHashMap<*, *>
                ) {
                    @Suppress("UNCHECKED_CAST")
                    formulaVarInputs =
                        this.getSerializable("formula variable inputs hash map") as LinkedHashMap<String, String>
                }
                if (containsKey("asssumptions text hash map") &&
                    getSerializable("asssumptions text hash map") is LinkedHashMap<*, *>
                ) {
                    @Suppress("UNCHECKED_CAST")
                    assumptionsTextMap =
                        this.getSerializable("asssumptions text hash map") as LinkedHashMap<String, String>
                }
            }
        }

        // Set activity title
        if (formulaMode) {
            activity.setToolbarTitle(requireContext().getString(R.string.formula_activity_label))
        } else {
            activity.setToolbarTitle(requireContext().getString(R.string.assumptions_activity_label))
        }

        binding?.run {
            contentView = root
            this.recyclerView.apply {
                layoutManager = SmoothScrollLinearLayoutManager(requireContext())
                setHasFixedSize(true)
            }

            // The item list is rebuilt on each view creation, but the maps are replaced only if
            // neither the restore nor an earlier call set them, so entered inputs survive view
            // recreation.
            assumptionsItems = ArrayList()
            if (!::assumptionsTextMap.isInitialized) {
                assumptionsTextMap = LinkedHashMap()
            }
            if (!::formulaVarInputs.isInitialized) {
                formulaVarInputs = LinkedHashMap()
            }

            // With no current result the list stays empty, but the adapter is still attached.
            val currentResult = alphaState.getCurrentResult()
            if (currentResult != null) {
                // Running offset into formulaVarInputs: each FormulaVariable assumption starts at
                // the sum of the counts before it, so counts 1, 3, 1 give start offsets 0, 1, 4.
                var formulaVarInputsIndex = 0
                // Counts only displayed items, so item ids run 0, 1, 2 with no gaps from skipped
                // assumptions.
                var itemIndex = 0
                for (element in (currentResult as WAQueryResultImpl).getAssumptions()) {
                    val assumption = element as WAAssumptionImpl
                    val category =
                        j0_2.a(assumption.getType())
                    // Only categories of this type will be displayed
                    if (formulaMode == j0_2.f(category)) {
                        if (category == j0_2.a("FormulaVariable")) {
                            // A count of one becomes a FormulaVariableItem, which also receives
                            // this fragment; larger counts use the choices item with its boolean
                            // argument set to true.
                            if (assumption.getCount() == 1) {
                                assumptionsItems.add(
                                    FormulaVariableItem(
                                        "ASSUMPTIONS_FORMULA_ITEM_$itemIndex",
                                        assumption,
                                        formulaVarInputsIndex,
                                        formulaVarInputs,
                                        assumptionsTextMap,
                                        this@AssumptionsFragment
                                    )
                                )
                            } else {
                                assumptionsItems.add(
                                    AssumptionChoicesItem(
                                        "ASSUMPTIONS_CHOICES_ITEM_$itemIndex",
                                        assumption,
                                        true,
                                        formulaVarInputsIndex,
                                        formulaVarInputs,
                                        assumptionsTextMap
                                    )

                                )
                            }
                            formulaVarInputsIndex += assumption.getCount()
                        } else {
                            // Other categories always get offset 0, since only FormulaVariable
                            // assumptions advance the offset.
                            val assumptionItem = AssumptionChoicesItem(
                                "ASSUMPTIONS_CHOICES_ITEM_$itemIndex",
                                assumption,
                                false,
                                0,
                                formulaVarInputs,
                                assumptionsTextMap
                            )
                            // Diagram items are inserted at index 0, so they come before all
                            // others; several Diagram items end up in reverse of their order in
                            // the result.
                            if (assumption.getType() == "Diagram") {
                                assumptionsItems
                                    .add(
                                        0,
                                        assumptionItem
                                    )
                            } else {
                                assumptionsItems.add(assumptionItem)
                            }
                        }
                        itemIndex++
                    }
                }
            }

            if (assumptionsAdapter == null) {
                assumptionsAdapter = FlexibleAdapter(
                    assumptionsItems
                )
            }
            recyclerView.adapter = assumptionsAdapter
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Acts only when a keyboard pair view is attached. The cast throws if its target is not an
        // EditText, and contentView must already be set by onViewCreated.
        keyboardPairView?.let { keyboardPairView ->
            val editText = keyboardPairView.getTargetEditText() as EditText
            WolframAlphaFragment.hideKeyboard(
                contentView,
                editText,
                activity
            )
        }
    }

    override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Reacting only to ACTION_DOWN starts one query per Enter press instead of one for the
        // down event and one for the up event.
        if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            activity.startQuery(null, true, false)
            return true
        }
        // Returning false passes other keys, and the Enter key's up event, on to normal handling.
        return false
    }

    // The edit fields reach the screen's layout and activity by these names.
    val mAssumptionsFragmentContentView: RelativeLayout get() = contentView
    /**
     * Both getters throw UninitializedPropertyAccessException if read before onViewCreated has
     * run.
     */
    val mWolframAlphaActivity: WolframAlphaActivity get() = activity
}
