package app.auth

import a1.b_2
import app.camera.d1_2
import app.camera.l0_2
import app.async.QueryTask
import androidx.camera.core.impl.m_2
import androidx.viewpager2.widget.ViewPager2
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bumptech.glide.manager.p_2
import com.github.scribejava.core.model.Verb
import com.google.android.gms.internal.mlkit_vision_common.q9_2
import com.google.android.gms.tasks.DuplicateTaskCompletionException
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.material.tabs.TabLayout
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.view.QueryInputView
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.fragment.ImageQueryFragment
import com.fenvetra.android.alphapro.fragment.ObvaNixViewTabListener
import i7.f_2
import i7.h
import i7.i_2
import i7.j_2
import java.io.File
import java.io.InterruptedIOException
import java.util.ArrayDeque
import java.util.Collections
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.math.min
import app.camera.capture.g1_2
import ua.n_2
import ua.q_2
import ua.r_2
import ua.s_2
import ua.w_2
import ua.y_2
import ya.o_2

/**
 * The parts of WolframAlphaConnection that are library code, as they stood in it: Material's
 * TabLayoutMediator (the tab constructor, attach, populateTabs) and a gms Task (constructor type 1,
 * isSuccessful, result, throwIfCompleted). Out of the build (out-of-build.txt).
 */
class WolframAlphaConnectionLibrary {
    // Fields as in WolframAlphaConnection: owner, attached, viewPager, adapter, tabLayout.
    var owner: Any? = null
    var attached: Boolean = false
    val viewPager: Any?
    var adapter: Any? = null
    val tabLayout: Any?

    constructor(type: Int) {
                tabLayout = Any()
                viewPager = p_2(4)
    }

    constructor(tabLayout: TabLayout, viewPager: ViewPager2, tabConfigurationStrategy: i_2) {
        this.tabLayout = tabLayout
        this.viewPager = viewPager
        this.owner = tabConfigurationStrategy
    }

    /**
     * May be called only once, and only after the pager has an adapter. attached is set before the
     * callbacks are registered.
     */
    fun attach() {
        val tabLayout = this.tabLayout as TabLayout
        val viewPager = this.viewPager as ViewPager2
        if (attached) {
            throw IllegalStateException("TabLayoutMediator is already attached")
        }
        adapter = viewPager.adapter
        if (adapter == null) {
            throw IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter")
        }
        attached = true

        // Add our custom OnPageChangeCallback to the ViewPager
        (viewPager.b0.b as ArrayList<Any?>).add(j_2(tabLayout))

        // Select the ViewPager page when a tab is selected
        val tabSelectedListener = ObvaNixViewTabListener(1, viewPager)
        // The listener is added only if an equal one is not already present.
        val selectedListeners = tabLayout.K0
        if (!selectedListeners.contains(tabSelectedListener)) {
            selectedListeners.add(tabSelectedListener)
        }

        // Add our custom AdapterDataObserver
        (adapter as l0_2).q(d1_2(2, this))

        // Now we'll populate ourselves from the pager adapter
        populateTabs()

        // Now update the scroll position to match the ViewPager's current item
        tabLayout.h(viewPager.currentItem, 0f, true, true, true)
    }

    fun isSuccessful(): Boolean {
        synchronized(tabLayout!!) { return attached && (adapter as Exception?) == null }
    }

    val result: Any?
        /**
         * Returns the result of the Task, if it has already completed.
         *
         *
         * Tasks that completed successfully will return the result value.
         *
         * @throws RuntimeExecutionException if the task failed. The [Throwable] that
         * caused the Task to fail will be set as the cause of the
         * `RuntimeExecutionException`.
         */
        get() {
            synchronized(tabLayout!!) {
                n5.q_2.e("Task is not yet complete", attached)
                // A stored failure is rethrown wrapped. Otherwise owner is the result.
                val exception = adapter as Exception?
                if (exception != null) {
                    throw RuntimeExecutionException(exception)
                }
                return owner
            }
        }

    /**
     * Rebuilds the tabs, one per adapter item c(), each passed to the strategy with its index.
     */
    fun populateTabs() {
        val tabLayout = tabLayout as TabLayout
        val tabsList = tabLayout.a0
        tabLayout.f()
        val adapter = adapter as l0_2?
        if (adapter != null) {
            val newTabCount: Int = adapter.c()
            for (i in 0 until newTabCount) {
                val tab: f_2 = tabLayout.e()
                (owner as i_2).a(tab, i)
                val position = tabsList.size
                if (tab.d !== tabLayout) {
                    throw IllegalArgumentException("Tab belongs to a different TabLayout.")
                }
                // The tab is always appended at the end, so the loop below never runs, and
                // tabLayout.c is reset to -1 on every insert.
                tab.b = position
                tabsList.add(position, tab)
                // Update the positions of the tabs after the inserted one
                val count = tabsList.size
                var newIndicatorPosition = -1
                for (j in position + 1 until count) {
                    if (tabsList[j].b == tabLayout.c) {
                        newIndicatorPosition = j
                    }
                    tabsList[j].b = j
                }
                tabLayout.c = newIndicatorPosition
                val tabView: h = tab.e
                tabView.isSelected = false
                tabView.isActivated = false
                val slidingTabIndicator: ViewGroup = tabLayout.c0
                val tabPosition = tab.b
                // -2 and -1 are WRAP_CONTENT and MATCH_PARENT.
                val params = LinearLayout.LayoutParams(-2, -1)
                // In this mode tabs share the width equally through weight 1 and width 0.
                if (tabLayout.B0 == 1 && tabLayout.y0 == 0) {
                    params.width = 0
                    params.weight = 1.0f
                } else {
                    params.width = -2
                    params.weight = 0.0f
                }
                slidingTabIndicator.addView(tabView, tabPosition, params)
            }
            // Make sure we reflect the currently set ViewPager item
            if (newTabCount > 0) {
                val lastItem: Int = tabLayout.getTabCount() - 1
                // Clamped to the last tab. Example: pager item 5 with 3 tabs gives 2.
                val currentItem: Int = min((viewPager as ViewPager2).currentItem, lastItem)
                if (currentItem != tabLayout.getSelectedTabPosition()) {
                    tabLayout.g(
                        if (currentItem >= 0 && currentItem < tabLayout.getTabCount()) tabsList[currentItem] else null,
                        true
                    )
                }
            }
        }
    }

    fun throwIfCompleted() {
        // Throws only when attached is set. The status text reports the result, a failure, or an
        // unknown issue.
        if (this.attached) {
            val completed: Boolean = synchronized(tabLayout!!) { attached }
            val exception: IllegalStateException
            if (completed) {
                val failure: Exception? = synchronized(tabLayout) { adapter as Exception? }
                val status = if (failure == null) {
                    if (isSuccessful()) "result " + result.toString() else "unknown issue"
                } else {
                    "failure"
                }
                exception = DuplicateTaskCompletionException("Complete with: " + status, failure)
            } else {
                exception = IllegalStateException(
                    "DuplicateTaskCompletionException can only be created from completed Task.")
            }
            throw exception
        }
    }
}
