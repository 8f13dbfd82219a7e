/*
 * Routes clicks from many views through one listener class: the kind chosen at construction picks
 * a branch, and that branch calls into a fragment, activity, task or view. Per-click data travels
 * in the clicked view's tag. That tag can be a pod state, a hint text with a keyed index, a
 * MapData or Bundle, or a HistoryState. A tag of the wrong type throws at its cast. The
 * step-by-step hint branches set the fragment's hasPendingHint, hintButtonText and hintPosition
 * before calling sendHintRequest, so the fragment already holds the hint it asked for.
 */
package app.listeners

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import app.async.QueryTask
import history.HistoryState
import app.items.InfoTypeItem
import com.fenvetra.alpha.WAPodState
import com.fenvetra.alpha.impl.WAImageMapImpl
import com.fenvetra.alpha.impl.WAQueryResultImpl
import com.fenvetra.alpha.impl.WASubpodImpl
import com.fenvetra.android.alphalibrary.activity.DebugActivity
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.FeedbackFragment
import com.fenvetra.android.alphalibrary.fragment.MapData
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment
import com.fenvetra.android.alphalibrary.view.QueryInputView
import com.fenvetra.android.alphalibrary.view.SubpodView
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.data.StepByStepSolutionPodStateButtonData
import com.fenvetra.android.alphapro.fragment.AccountDeletionDialogFragment
import com.fenvetra.android.alphapro.fragment.ImageQueryFragment
import com.fenvetra.android.alphapro.fragment.StepByStepSolutionFragment

/**
 * Dispatches a click by kind, which fixes the type of target. A target of any other type throws
 * ClassCastException at the cast. The library kinds (4, 5, 10-12: Material and text-field
 * internals) and kind 0, which nothing sets, are in ViewClickDispatcherLibrary.kt (out of the
 * build).
 */
class ViewClickDispatcher(
    val kind: Int,
    val target: Any,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // The tag must be a WAPodState. currentPod is cleared before the request, which is
            // sent under the id "StepByStepSolutionPodId" with 0 as its second argument.
            1 -> {
                val h = target as StepHeaderItem
                val callback = h.callback
                val podSelector = v.tag as WAPodState
                val fragment = callback.content as StepByStepSolutionFragment
                fragment.currentPod = null
                val buttonData =
                    StepByStepSolutionPodStateButtonData(podSelector, "StepByStepSolutionPodId")
                val createHintRequest = 0
                fragment.requestPodState(buttonData, createHintRequest)
            }

            2 -> {
                val s = target as SectionItem
                val stepIndex = s.stepNumber
                val fragHost = s.fragmentHost
                // When k() is true, a TextView toggles the tooltip and any other view is handled
                // as an image-map element; otherwise every click sends a hint request.
                if ((s.subpod as WASubpodImpl).k()) {
                    if (v is TextView) {
                        val subpod = s.subpod
                        val fragment = fragHost.content as StepByStepSolutionFragment
                        val toggleExpansion = true
                        fragment.updateTooltipVisibility(s, subpod, toggleExpansion)
                    } else {
                        // This index sits under a resource-integer key, apart from the plain tag
                        // read below. If it is missing or is not an Int, the cast throws.
                        val indexValue = v.getTag(R.integer.image_map_element_clicked_position_in_multiple_intermediate_steps_key) as Int
                        val selectedElementIndex = indexValue
                        // Clicking the element whose index equals c() calls r(), and any other
                        // index calls q with that index. A hint request follows in both cases.
                        if (selectedElementIndex == ((s.subpod as WASubpodImpl).j() as WAImageMapImpl).c()) {
                            ((s.subpod as WASubpodImpl).j() as WAImageMapImpl).r()
                        } else {
                            ((s.subpod as WASubpodImpl).j() as WAImageMapImpl).q(selectedElementIndex)
                        }
                        val hintText = v.tag as String
                        // Hints are numbered from 1, so a section with stepNumber 0 sends hint
                        // number 1.
                        val hintNumber = stepIndex + 1
                        val fragment = fragHost.content as StepByStepSolutionFragment
                        fragment.hasPendingHint = true
                        fragment.hintButtonText = hintText
                        fragment.hintPosition = hintNumber
                        fragment.sendHintRequest(hintNumber, hintText)
                    }
                } else {
                    // This is the same hint request as the image-map path, but the image map is
                    // left alone.
                    val hintText = v.tag as String
                    val hintNumber = stepIndex + 1
                    val fragment = fragHost.content as StepByStepSolutionFragment
                    fragment.hasPendingHint = true
                    fragment.hintButtonText = hintText
                    fragment.hintPosition = hintNumber
                    fragment.sendHintRequest(hintNumber, hintText)
                }
            }

            3 -> (target as ImageQueryFragment).onOptionClick(v)

            6 -> (target as FeedbackFragment).feedbackText.setText("")

            7 -> {
                // The dialog is dismissed first and then logout(true) runs on its activity.
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached.
                val f = target as AccountDeletionDialogFragment
                f.dismissAllowingStateLoss()
                (f.requireActivity() as WolframAlphaProActivity).logout(true)
            }

            8 -> {
                val a = target as DebugActivity
                a.onCopyButtonClick(v)
            }

            9 -> {
                val a = target as WolframAlphaActivity
                // The list scrolls back to its first item. With no main fragment or no result
                // view, the click does nothing.
                val wolframAlphaFragment: WolframAlphaFragment? = a.mainFragment
                if (wolframAlphaFragment != null &&
                    wolframAlphaFragment.resultView != null
                ) {
                    wolframAlphaFragment.resultView!!.smoothScrollToPosition(0)
                }
            }

            13 -> {
                val t = target as QueryTask
                // app and t.state are the same object, so both the cancel step and the check below
                // see isQueryRunning already false.
                val app = t.state
                // Every request on the network manager is cancelled, not just this query's.
                app.isQueryRunning = false
                if (app.networkManager != null) {
                    app.networkManager.cancelAll()
                }

                // With the arrays loaded the query stops now. Otherwise it is only marked stopped
                // and its progress is set to 1.
                if (t.state.arraysLoaded) {
                    t.stopQuery()
                } else {
                    t.stopped = true
                    t.updateProgress(1)
                }
            }

            14 -> {
                val i = target as InfoTypeItem
                val item = v.tag
                // A MapData whose URL contains bing.com/maps/ opens in the in-app web fragment.
                // Any other map URL goes to openMap, and a MapData with a null URL does nothing.
                if (item is MapData) {
                    val mapData = item
                    if (mapData.url != null) {
                        if (mapData.url!!.contains("bing.com/maps/")) {
                            val activity = i.activity
                            // The returned fragment is stored back on the item, and the next click
                            // passes it in as the previous one.
                            i.fragment = WolframAlphaActivity.showWebFragment(
                                activity,
                                i.fragment,
                                activity.supportFragmentManager,
                                mapData.url,
                                mapData.title,
                                0,
                            )
                        } else {
                            WolframAlphaFragment.openMap(v, i.activity)
                        }
                    }
                } else {
                    // Any tag that is not MapData must be a Bundle. The url and title come from
                    // the webview keys, and a missing key yields null.
                    val properties = item as Bundle
                    val urlVal = properties.getString("com.fenvetra.android.alphalibrary.webview.url")
                    val titleVal = properties.getString("com.fenvetra.android.alphalibrary.webview.title")
                    val activity = i.activity
                    i.fragment = WolframAlphaActivity.showWebFragment(activity, i.fragment, activity.supportFragmentManager, urlVal, titleVal, 0)
                }
            }

            15 -> {
                val a = target as WolframAlphaActivity
                val wolframAlphaFragment: WolframAlphaFragment? = a.mainFragment
                // The assumptions are shown through the main fragment's host activity with false
                // as the flag. With no main fragment, nothing happens.
                if (wolframAlphaFragment != null) {
                    val hostActivity = wolframAlphaFragment.hostActivity
                    WolframAlphaActivity.showAssumptions(
                        hostActivity,
                        hostActivity.supportFragmentManager,
                        false,
                    )
                }
            }

            16 -> {
                val queryInputView = target as QueryInputView
                queryInputView.dismissDropDown()
            }

            else -> {
                // Every kind without its own branch ends up here, so target must be a SubpodView.
                // Its activity must also be non-null, or the !! throws.
                val subpodView = target as SubpodView
                if (subpodView.activity!!.mainFragment != null) {
                    val pro = subpodView.activity!!.mainFragment
                    if (pro != null) {
                        // The tag, even when null, replaces historyState before any of the checks
                        // below.
                        val state: HistoryState? = v.tag as HistoryState?
                        pro.historyState = state
                        // Nothing more happens unless a state exists and the current result's D()
                        // is non-null.
                        if (state != null &&
                            pro.application.getCurrentResult() != null &&
                            (pro.application.getCurrentResult() as WAQueryResultImpl).D() != null
                        ) {
                            // Without a URL, run the linked query unless both text and query are empty
                            if (state.webUrl!!.isEmpty()) {
                                // webUrl and title must be non-null here, or the !! throws. A
                                // non-empty title runs the query whatever the query text is.
                                if (!state.title!!.isEmpty()) {
                                    pro.runQuery(state.waQueryInput, true)
                                    return
                                }
                                val query = state.waQueryInput
                                // With an empty title, a null or non-empty query still runs. Only
                                // a query equal to "" falls through to the URL intent below.
                                if (query == null || query != "") {
                                    pro.runQuery(state.waQueryInput, true)
                                    return
                                }
                            }
                            // When no app can handle the URL, the ActivityNotFoundException is
                            // logged and the click ends there.
                            try {
                                pro.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(state.webUrl)))
                            } catch (ex: ActivityNotFoundException) {
                                Log.e(
                                    "Wolfram|Alpha",
                                    String.format(
                                        "Activity Not Found while trying to load URL %s",
                                        state.webUrl
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
