package com.fenvetra.android.alphapro.fragment

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import app.camera.SoftKeyboardController
import b9.DetectionView
import com.google.android.gms.internal.mlkit_vision_common.d7_2
import com.google.android.gms.internal.mlkit_vision_common.p6_2
import com.google.android.material.tabs.TabLayout
import com.fenvetra.android.alphalibrary.BaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.BaseFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.view.ProgressButtonWithDots
import com.yalantis.ucrop.view.UCropView
import f2.ViewCompatInsets
import f2.WindowControllerApi30
import f2.WindowControllerApi35
import f2.WindowControllerBase
import app.auth.TabLayoutPagerLinker
import app.collections.CollectionUtils
import x8.ParentPagerAdapter
import app.obvanix.ObvaNixViewBinding

/**
 * Hosts the tab layout and the page pager. binding is non-null only between onCreateView and
 * onDestroyView, so every binding!! outside that span throws.
 */
class MathPhotoInputParentFragment : BaseFragment() {
    var binding: ObvaNixViewBinding? = null
    val app: WolframAlphaProApplication = WolframAlphaProApplication.instance
    var imageUri: Uri? = null
    var imageBitmap: Bitmap? = null
    var detections: Any? = null
    var previewFragment: MathSelectedImagePreviewFragment? = null
    var latexPending = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflatedView = inflater.inflate(R.layout.frag_math_photo_input_parent, container, false)
        // The pager is looked up only after the tab layout is found, so the exception names the
        // first missing ID.
        val findViewById = d7_2.a(inflatedView, R.id.frag_math_photo_input_parent_tabLayout) as TabLayout?
        val findViewById2 = if (findViewById != null) d7_2.a(inflatedView, R.id.frag_math_photo_input_parent_viewpager) as ViewPager2? else null
        if (findViewById == null || findViewById2 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + inflatedView.resources.getResourceName(
                    if (findViewById == null) R.id.frag_math_photo_input_parent_tabLayout else R.id.frag_math_photo_input_parent_viewpager
                ))
        }
        // The binding is built only after both views are confirmed non-null.
        binding = ObvaNixViewBinding(inflatedView as ConstraintLayout,
            findViewById,
            findViewById2
        )
        val mathPhotoListener = MathPhotoInputParentCallbacks(this)
        ViewCompatInsets.setWindowInsetsListener(inflatedView, mathPhotoListener)
        return binding!!.root as ConstraintLayout
    }
    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as WolframAlphaProActivity).setInputBarVisibility(8)
        (activity as WolframAlphaProActivity).onMathPhotoInputShown()
        (binding!!.viewPager as ViewPager2).isSaveEnabled = false
        (binding!!.viewPager as ViewPager2).isUserInputEnabled = false
        // The adapter is set only when a bitmap exists, and detections must then be non-null or
        // the !! throws. With no bitmap the pager gets no adapter.
        if (imageBitmap != null) {
            (binding!!.viewPager as ViewPager2).setAdapter(ParentPagerAdapter(childFragmentManager, lifecycle, imageUri, imageBitmap!!, detections!!))
            val d = detections!!
            if (d is List<*> && d.all { it is RectF }) {
                // Nothing was detected: there is only one page, so no tabs are needed
                if (d.isEmpty()) {
                    (binding!!.tabLayout as TabLayout).visibility = View.GONE
                }
            }
        }
        // A failure while linking tabs is swallowed so the view still finishes creating, just
        // without linked tabs.
        try {
            setupTabs()
        } catch ( e : Exception) {
        }
    }

    /**
     * With isExit, the fragment always leaves. Otherwise, while the review title is showing, back
     * restores the current page instead of leaving. If not, it leaves from the first page or on a
     * non-left back, and otherwise steps back one page.
     */
    fun handleBack(isLeft: Boolean, isExit: Boolean) {
        val act = activity as WolframAlphaProActivity
        if (isExit) {
            try {
                act.mathPhotoInputFragmentListener.dismiss()
            } catch (ex: Exception) {
            }
            act.exitMathPhotoInput()
            return
        }
        val viewPager = binding!!.viewPager as ViewPager2
        // This title is set by showSelectedImagePreview, so matching it means the review screen is
        // showing.
        if (act.title == act.getString(R.string.review_selection)) {
            val currentItem = viewPager.currentItem
            // Page fragments are found by the tag "f" plus the current position. If it is not a
            // MathPhotoInputChildFragment, nothing is restored, but back is still consumed.
            val fragment = childFragmentManager.findFragmentByTag("f$currentItem")
            val c = fragment as? MathPhotoInputChildFragment
            if (c != null) {
                c.coroutineHelper?.job?.cancel(null)
                WolframAlphaActivity.setActivityTitle(
                    MathPhotoInputChildFragment.app.getLocalizedString(c.activity, R.string.math_photo_input),
                    c.activity)
                val parentAct = c.requireActivity() as WolframAlphaProActivity
                parentAct.onMathPhotoInputRestored()
                // Tabs come back only with the crop overlay on and at least one detection,
                // matching onViewCreated, which hides them when none were found.
                if (c.application.isShowCropOverlay) {
                    val pts = c.detections
                    if (pts != null && pts.isNotEmpty()) {
                        val parentFragment = c.parentFragment as MathPhotoInputParentFragment
                        (parentFragment.binding!!.tabLayout as TabLayout).visibility = View.VISIBLE
                    }
                }
                // Puts back the crop image matrix saved before review, but only if one was saved.
                if (c.savedMatrix != null) {
                    val childBinding = c.binding!!
                    if ((childBinding.cropView as UCropView).cropImageView.imageMatrix != null) {
                        (childBinding.cropView as UCropView).cropImageView.imageMatrix = c.savedMatrix!!
                    }
                }
                val bVal = c.binding!!
                (bVal.cropView as UCropView).overlayView.visibility = View.GONE
                (bVal.controls as ConstraintLayout).visibility = View.VISIBLE
                (bVal.progressButton as ProgressButtonWithDots).visibility = View.GONE
                (bVal.progressButton as ProgressButtonWithDots).resetState()
                // Only the first page redraws detections. Other pages, and a first page without
                // detections, reset their crop points.
                if (currentItem == 0) {
                    val `val` = c.detections
                    if (`val` != null && `val`.isNotEmpty()) {
                        val cropView = bVal.cropView as UCropView
                        val count = cropView.childCount
                        val indx = count - 1
                        // The last child of the crop view is expected to be the detection view.
                        // With no children, the index is -1 and getChildAt returns null, so this
                        // throws.
                        val v = cropView.getChildAt(indx)
                            ?: throw IndexOutOfBoundsException("Index: " + indx + ", Size: " + cropView.childCount)
                        if (v is DetectionView) {
                            val detectionView = v
                            detectionView.setDetections(CollectionUtils.copyList(`val`))
                        }
                    } else {
                        c.resetCropPoints()
                    }
                } else {
                    c.resetCropPoints()
                }
            }
            return
        }
        if (viewPager.currentItem == 0 || !isLeft) {
            val window = requireActivity().window
            val keyboardController = SoftKeyboardController(window.decorView)
            // Pick the window controller implementation for the running API level
            val sdk = Build.VERSION.SDK_INT
            // The controller is chosen by API level: 35 and up, 30 to 34, or below 30.
            val controller: p6_2 = if (sdk >= 35) {
                WindowControllerApi35(window, keyboardController)
            } else if (sdk >= 30) {
                WindowControllerApi30(window, keyboardController)
            } else {
                WindowControllerBase(window, keyboardController)
            }
            controller.d(1)
            controller.e(2)
            // Errors from dismiss are ignored so exitMathPhotoInput always runs.
            try {
                act.mathPhotoInputFragmentListener.dismiss()
            } catch (e: Exception) {
            }
            act.exitMathPhotoInput()
        } else {
            viewPager.currentItem = viewPager.currentItem - 1
        }
    }

    fun setupTabs() {
        val tabLayout = binding!!.tabLayout as TabLayout
        val viewPager = binding!!.viewPager as ViewPager2
        val mathPhotoListener = MathPhotoInputParentCallbacks(this)
        TabLayoutPagerLinker(tabLayout, viewPager, mathPhotoListener).attach()
        (binding!!.tabLayout as TabLayout).setSelectedTabIndicatorColor(
            requireContext().getColor(R.color.app_backgroundColor)
        )
    }

    fun showSelectedImagePreview(
        selectedImageBitmap: Bitmap,
        answer: String?,
        latexResult: String
    ) {
        val act = requireActivity()
        act.window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        (requireActivity() as WolframAlphaProActivity).setScreenTitle(app.getLocalizedString(
            activity,
            R.string.review_selection
        ))
        // One preview fragment is reused. Its fields are overwritten each call, and it is shown
        // only if it is not already on top, so repeated calls update it rather than stacking
        // copies.
        if (previewFragment == null) {
            previewFragment = MathSelectedImagePreviewFragment()
        }
        previewFragment!!.selectedImageBitmap = selectedImageBitmap
        previewFragment!!.queryResult = answer
        previewFragment!!.latexResult = latexResult
        val top = BaseApplication.getTopFragment(parentFragmentManager)
        if (top !is MathSelectedImagePreviewFragment) {
            WolframAlphaActivity.showFragment(
                parentFragmentManager,
                previewFragment!!, "MathSelectedImagePreviewFragment"
            )
        }
    }
}
