package com.fenvetra.android.alphapro.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.internal.mlkit_vision_common.d7_2
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.tabs.TabLayout
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.coroutines.CoroutineListener
import com.fenvetra.android.alphapro.coroutines.MathDetectionModelCoroutine

// Camera parent fragment hosting the camera tabs
class CameraParentFragment : WolframBaseFragment(), CoroutineListener {
    // View Binding Instances
    var binding: z8.a_2? = null
    // Math OCR Task
    var imageTask: MathDetectionModelCoroutine? = null
    var resultFragment: MathPhotoInputParentFragment? = null
    // Application Instance
    val application = WolframAlphaProApplication.instance

    override fun C(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_camera_parent, group, false)
        var id = R.id.frag_camera_parent_math_detection_progress_indicator_overlay_analyzing_indicator_view
        val overlayView = d7_2.a(view,
            R.id.frag_camera_parent_math_detection_progress_indicator_overlay_analyzing_indicator_view)
        if (overlayView != null) {
            val overlayLayout = overlayView as ConstraintLayout
            var overlayChildId = R.id.frag_math_photo_input_error_dialog_analyzing_indicator_linear_progress_indicator
            if ((d7_2.a(overlayView,
                    R.id.frag_math_photo_input_error_dialog_analyzing_indicator_linear_progress_indicator) as LinearProgressIndicator?) != null) {
                overlayChildId = R.id.frag_math_photo_input_error_dialog_analyzing_indicator_text
                if ((d7_2.a(overlayView,
                        R.id.frag_math_photo_input_error_dialog_analyzing_indicator_text) as AppCompatTextView?) != null) {
                    val overlayBinding = y.j0_2(9, overlayLayout)
                    id = R.id.frag_camera_parent_tabLayout
                    val tabLayout = d7_2.a(view, R.id.frag_camera_parent_tabLayout) as TabLayout?
                    if (tabLayout != null) {
                        id = R.id.frag_camera_parent_viewpager
                        val pager = d7_2.a(view, R.id.frag_camera_parent_viewpager) as ViewPager2?
                        if (pager != null) {
                            // Init View Binding
                            val root = view as ConstraintLayout
                            binding = z8.a_2(root, overlayBinding, tabLayout, pager)
                            return root
                        }
                    }
                    // Reached when the tab layout or the pager is missing; id holds whichever
                    // lookup failed.
                    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
                }
            }
            // The overlay's child views are looked up inside the overlay, so overlayChildId, not
            // id, names the missing one.
            throw NullPointerException("Missing required view with ID: " + overlayView.resources.getResourceName(overlayChildId))
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun E() {
        binding = null
        z0 = true
    }

    override fun P(view: View, bundle: Bundle?) {
        (j() as WolframAlphaProActivity).setToolbarVisibility(8)
        (j() as WolframAlphaProActivity).showCameraToolbar()
        // Disable ViewPager State Saving
        (binding!!.c as ViewPager2).isSaveEnabled = false
        // Apply Pages' Fragments
        val fragmentAdapter = x8.a_2(k(), K0, 0)
        (binding!!.c as ViewPager2).setAdapter(fragmentAdapter)
        Handler(Looper.getMainLooper()).postDelayed(androidx.activity.k_2(16, this), 500L)
        // Attach Tab Layout to the ViewPager2
        val tabLayout = binding!!.b as TabLayout
        val pager = binding!!.c as ViewPager2
        k8.f_2(tabLayout, pager, androidx.camera.core.impl.m0_2(9, this)).a()
        (binding!!.b as TabLayout).setSelectedTabIndicatorColor(V().getColor(R.color.app_backgroundColor))
    }

    // Close the Current Fragment with a Result
    fun closeWithResult(closeFragment: Boolean, data: Bundle) {
        // Throws ClassCastException if the host activity is not WolframAlphaProActivity.
        val activity = j() as WolframAlphaProActivity
        // Cancel the running math OCR task while its progress indicator is shown
        val currentBinding = binding
        // The running task is cancelled only while the analyzing overlay is visible; its flag is
        // set before the job call.
        if (currentBinding != null && ((currentBinding.a as y.j0_2).X as ConstraintLayout).visibility == View.VISIBLE) {
            imageTask?.let {
                it.state.isCancelled = true
                it.job.x(null)
            }
        }
        val fragmentManager = k()
        // When the math photo input screen is on top, it is popped and the activity notified, and
        // data is not delivered.
        if (application.getTopFragment(fragmentManager) is MathPhotoInputParentFragment) {
            try {
                k().P()
            } catch (e: Exception) {
                // Ignore failures to pop the back stack
            }
            activity.onMathPhotoInputClosed()
            return
        }
        val pager = binding!!.c as ViewPager2
        // With closeFragment true, a later tab steps back one tab instead of closing; tab 0 falls
        // through and closes.
        if (pager.currentItem != 0 && closeFragment) {
            pager.currentItem = pager.currentItem - 1
            return
        }
        // The tab position is added so the receiver knows which tab produced the result, and it is
        // posted before the fragment closes.
        data.putInt("Camera Child MathOCR Fragment Tab Position", pager.currentItem)
        activity.p().Z(data, "Camera Child MathOCR Fragment Request Key")
        activity.closeCurrentFragment()
        activity.stopStatusMonitors()
        activity.disableQueryMode()
        activity.onProStatusChanged()
    }
}
