/*
 * Hosts a two-tab pager of camera child pages together with an analyzing overlay, and is the point
 * where math OCR results come back. onViewCreated hides the normal toolbar, shows the camera
 * toolbar, and labels the tabs through TabLayoutMediator. Child fragments store their detection
 * task in imageTask, and the coroutine reports back through onMathDetectionModelResult.
 * closeWithResult chooses between three exits: pop an open photo-input page, step back one tab, or
 * publish a result to the activity and close.
 */
package com.fenvetra.android.alphapro.fragment

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.coroutines.CoroutineListener
import com.fenvetra.android.alphapro.coroutines.MathDetectionModelCoroutine
import com.fenvetra.android.alphapro.coroutines.showMathDetectionResult
import com.fenvetra.android.alphapro.databinding.FragCameraParentBinding
import x8.ParentPagerAdapter

// Camera parent fragment hosting the camera tabs
class CameraParentFragment : WolframBaseFragment(), CoroutineListener {
    // View Binding Instances
    var binding: FragCameraParentBinding? = null
    // Math OCR Task
    var imageTask: MathDetectionModelCoroutine? = null
    var resultFragment: MathPhotoInputParentFragment? = null
    // Application Instance
    val application = WolframAlphaProApplication.instance

    /**
     * Builds the binding by hand. id tracks views at the root level, and overlayChildId tracks
     * views inside the overlay. Each exception resolves the name of the view that was being looked
     * up when the check failed.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_camera_parent, group, false)
        var id = R.id.frag_camera_parent_math_detection_progress_indicator_overlay_analyzing_indicator_view
        val overlayView = view.findViewById<View>(
            R.id.frag_camera_parent_math_detection_progress_indicator_overlay_analyzing_indicator_view)
        if (overlayView != null) {
            // The overlay must be a ConstraintLayout, otherwise this cast throws before its
            // children are checked.
            val overlayLayout = overlayView as ConstraintLayout
            var overlayChildId = R.id.frag_math_photo_input_error_dialog_analyzing_indicator_linear_progress_indicator
            if (overlayView.findViewById<LinearProgressIndicator>(
                    R.id.frag_math_photo_input_error_dialog_analyzing_indicator_linear_progress_indicator) != null) {
                overlayChildId = R.id.frag_math_photo_input_error_dialog_analyzing_indicator_text
                if (overlayView.findViewById<AppCompatTextView>(
                        R.id.frag_math_photo_input_error_dialog_analyzing_indicator_text) != null) {
                    id = R.id.frag_camera_parent_tabLayout
                    val tabLayout = view.findViewById<TabLayout>(R.id.frag_camera_parent_tabLayout)
                    if (tabLayout != null) {
                        id = R.id.frag_camera_parent_viewpager
                        val pager = view.findViewById<ViewPager2>(R.id.frag_camera_parent_viewpager)
                        if (pager != null) {
                            // Init View Binding
                            val root = view as ConstraintLayout
                            binding = FragCameraParentBinding(root, overlayLayout, tabLayout, pager)
                            return root
                        }
                    }
                    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
                }
            }
            throw NullPointerException("Missing required view with ID: " + overlayView.resources.getResourceName(overlayChildId))
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    /**
     * Clearing the binding here means every later non-null assertion on it throws, for example in
     * closeWithResult.
     */
    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * 8 is the value of View.GONE, so this call hides the standard toolbar before the camera
     * toolbar is shown.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        (activity as WolframAlphaProActivity).setToolbarVisibility(8)
        (activity as WolframAlphaProActivity).showCameraToolbar()
        // Disable ViewPager State Saving
        binding!!.viewPager.isSaveEnabled = false
        // Apply Pages' Fragments
        val fragmentAdapter = ParentPagerAdapter(childFragmentManager, lifecycle, 0)
        // The adapter has to be set before the TabLayoutMediator is attached, because attach
        // throws if the ViewPager2 has no adapter.
        binding!!.viewPager.setAdapter(fragmentAdapter)
        // Attach Tab Layout to the ViewPager2
        val tabLayout = binding!!.tabLayout
        val pager = binding!!.viewPager
        // Position 0 gets the math input label, and every other position gets the image analysis
        // label.
        TabLayoutMediator(tabLayout, pager) { tab, position ->
            tab.text = application.getLocalizedString(activity,
                if (position == 0) R.string.math_input_uppercase else R.string.image_analysis_uppercase)
        }.attach()
        binding!!.tabLayout.setSelectedTabIndicatorColor(requireContext().getColor(R.color.app_backgroundColor))
    }

    /**
     * A null detection result is passed on as an empty string.
     */
    override fun onMathDetectionModelResult(detections: Any?, imageUri: Uri?, originalImageBitmap: Bitmap?) {
        showMathDetectionResult(this, detections ?: "", imageUri, originalImageBitmap)
    }

    // Close the Current Fragment with a Result
    fun closeWithResult(closeFragment: Boolean, data: Bundle) {
        // The cast throws unless the host activity is a WolframAlphaProActivity.
        val activity = activity as WolframAlphaProActivity
        // Cancel the running math OCR task while its progress indicator is shown
        val currentBinding = binding
        // The running task is cancelled only while the analyzing overlay is visible.
        if (currentBinding != null && currentBinding.analyzingOverlay.visibility == View.VISIBLE) {
            imageTask?.let {
                // The job is cancelled with no specific cause.
                it.job.cancel(null)
            }
        }
        val fragmentManager = parentFragmentManager
        // When a photo-input page is on top, it is popped and the method returns, so no result
        // bundle is published in this case.
        if (WolframAlphaBaseApplication.getTopFragment(fragmentManager) is MathPhotoInputParentFragment) {
            try {
                fragmentManager.popBackStack()
            } catch (e: Exception) {
                // Ignore failures to pop the back stack
            }
            activity.onMathPhotoInputClosed()
            return
        }
        val pager = binding!!.viewPager
        // Example: on tab 1 with closeFragment true, the pager moves to tab 0 and the method
        // returns. On tab 0, or with closeFragment false, the method goes on to publish the
        // result.
        if (pager.currentItem != 0 && closeFragment) {
            pager.currentItem = pager.currentItem - 1
            return
        }
        // The result carries the tab that was current, so the receiver can tell which camera page
        // produced it.
        data.putInt("Camera Child MathOCR Fragment Tab Position", pager.currentItem)
        // The result is set before the fragment is closed, so the listener registered on the
        // activity's fragment manager receives it.
        activity.supportFragmentManager.setFragmentResult("Camera Child MathOCR Fragment Request Key", data)
        activity.closeCurrentFragment(true)
        activity.stopStatusMonitors()
        activity.disableQueryMode()
        activity.onProStatusChanged()
    }
}
