/*
 * Hosts the math photo input flow: a pager of child pages with a tab strip, fed by the image URI,
 * bitmap and detections, which are set on the fragment before its view is created. onCreateView
 * builds the binding, and onViewCreated installs the pager adapter and tabs. Every later method
 * reaches the pager and tab strip through that binding, so none of them may run after
 * onDestroyView clears it. showSelectedImagePreview sets the toolbar title to the review-selection
 * string and pushes a preview fragment. handleBack checks that same title to tell whether it is
 * undoing a review, stepping back a page or leaving the whole flow.
 */
package com.fenvetra.android.alphapro.fragment

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.graphics.RectF
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewpager2.widget.ViewPager2
import b9.DetectionView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.view.ProgressButtonWithDots
import com.yalantis.ucrop.view.UCropView
import x8.ParentPagerAdapter
import app.obvanix.ObvaNixViewBinding

class MathPhotoInputParentFragment : WolframBaseFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; throughout, the image field is used as the
     * ViewPager2 and featureTitle as the TabLayout.
     */
    var binding: ObvaNixViewBinding? = null
    val app: WolframAlphaProApplication = WolframAlphaProApplication.instance
    var imageUri: Uri? = null
    var imageBitmap: Bitmap? = null
    /**
     * Passed to the pager adapter whenever imageBitmap is set, so it must be non-null then; an
     * empty list of RectF means nothing was detected.
     */
    var detections: Any? = null
    /**
     * Kept between calls so every preview reuses one fragment instance and only its data is
     * replaced.
     */
    var previewFragment: MathSelectedImagePreviewFragment? = null
    var mLatexPending = false
    var hasSideGestureInsets = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflatedView = inflater.inflate(R.layout.frag_math_photo_input_parent, container, false)
        val findViewById = inflatedView.findViewById<TabLayout>(R.id.frag_math_photo_input_parent_tabLayout)
        // The pager is looked up only after the tab strip is found, so the error below names the
        // first missing view.
        val findViewById2 = if (findViewById != null) inflatedView.findViewById<ViewPager2>(R.id.frag_math_photo_input_parent_viewpager) else null
        if (findViewById == null || findViewById2 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + inflatedView.resources.getResourceName(
                    if (findViewById == null) R.id.frag_math_photo_input_parent_tabLayout else R.id.frag_math_photo_input_parent_viewpager
                ))
        }
        binding = ObvaNixViewBinding(inflatedView as ConstraintLayout,
            findViewById,
            findViewById2
        )
        val mathPhotoListener = MathPhotoInputParentCallbacks(this)
        ViewCompat.setOnApplyWindowInsetsListener(inflatedView, mathPhotoListener)
        // This is the same root view that was inflated, returned through the binding.
        return binding!!.description as ConstraintLayout
    }
    override fun onDestroyView() {
        // The binding is dropped before the superclass teardown, so any binding!! access after
        // this point throws.
        binding = null
        super.onDestroyView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as WolframAlphaProActivity).setInputBarVisibility(8)
        (activity as WolframAlphaProActivity).onMathPhotoInputShown()
        (binding!!.image as ViewPager2).isSaveEnabled = false
        (binding!!.image as ViewPager2).isUserInputEnabled = false
        // Without a bitmap no adapter is set and the pager stays empty.
        if (imageBitmap != null) {
            (binding!!.image as ViewPager2).setAdapter(ParentPagerAdapter(childFragmentManager, lifecycle, imageUri, imageBitmap!!, detections!!))
            val d = detections!!
            if (d is List<*> && d.all { it is RectF }) {
                // Nothing was detected: there is only one page, so no tabs are needed
                if (d.isEmpty()) {
                    (binding!!.featureTitle as TabLayout).visibility = View.GONE
                }
            }
        }
        // Any exception thrown while attaching the tabs is caught and ignored.
        try {
            setupTabs()
        } catch ( e : Exception) {
        }
    }

    /**
     * Handles back in three tiers. isExit leaves the flow at once. While the review-selection
     * title shows, back only undoes the review on the current child page. Otherwise it leaves the
     * flow from the first page or when isLeft is false, and steps back one page in every other
     * case.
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
        val viewPager = binding!!.image as ViewPager2
        // showSelectedImagePreview sets this title, so a match means a preview is under review.
        if (act.title == act.getString(R.string.review_selection)) {
            val currentItem = viewPager.currentItem
            // Child pages are found by the tag "f" plus the page index, such as "f0"; with no
            // match or another fragment type, only the return below runs.
            val fragment = childFragmentManager.findFragmentByTag("f$currentItem")
            val c = fragment as? MathPhotoInputChildFragment
            if (c != null) {
                // Stops any job still running in the child before its screen is reset.
                c.mCoroutineHelper?.job?.cancel(null)
                WolframAlphaActivity.setActivityTitle(
                    MathPhotoInputChildFragment.application.getLocalizedString(c.activity, R.string.math_photo_input),
                    c.activity)
                val parentAct = c.requireActivity() as WolframAlphaProActivity
                parentAct.onMathPhotoInputRestored()
                // Tabs return only when the crop overlay is on and there were detections, undoing
                // the hiding done for an empty list.
                if (MathPhotoInputChildFragment.application.isShowCropOverlay) {
                    val pts = c.mDetections
                    if (pts.isNotEmpty()) {
                        val parentFragment = c.parentFragment as MathPhotoInputParentFragment
                        (parentFragment.binding!!.featureTitle as TabLayout).visibility = View.VISIBLE
                    }
                }
                // Puts the crop image back to the matrix the child saved, undoing any zoom or pan
                // made during the review.
                if (c.mSavedMatrix != null) {
                    val childBinding = c.binding!!
                    if (childBinding.fragMathPhotoInputChildUcropView.cropImageView.imageMatrix != null) {
                        childBinding.fragMathPhotoInputChildUcropView.cropImageView.imageMatrix = c.mSavedMatrix!!
                    }
                }
                val bVal = c.binding!!
                bVal.fragMathPhotoInputChildUcropView.overlayView.visibility = View.GONE
                bVal.fragmentMathPhotoInputChooseChildBottomOverlayParent.visibility = View.VISIBLE
                bVal.fragMathPhotoInputChildUseButton.visibility = View.GONE
                bVal.fragMathPhotoInputChildUseButton.resetState()
                // Only the first page redraws its detection boxes. They go to the crop view's last
                // child as fresh RectF copies, so the view and the child's list share no objects.
                if (currentItem == 0) {
                    val `val` = c.mDetections
                    if (`val`.isNotEmpty()) {
                        val cropView = bVal.fragMathPhotoInputChildUcropView
                        val count = cropView.childCount
                        val indx = count - 1
                        val v = cropView.getChildAt(indx)
                            ?: throw IndexOutOfBoundsException("Index: " + indx + ", Size: " + cropView.childCount)
                        if (v is DetectionView) {
                            val detectionView = v
                            detectionView.setDetections(`val`.filterIsInstance<RectF>().map { RectF(it) })
                        }
                    } else {
                        c.resetCropPoints()
                    }
                } else {
                    c.resetCropPoints()
                }
            }
            // Back is consumed by leaving the review; the pager and the flow stay open.
            return
        }
        // Example: on page 2 with isLeft true the pager moves to page 1; on page 0, or with isLeft
        // false on any page, the flow closes.
        if (viewPager.currentItem == 0 || !isLeft) {
            val window = requireActivity().window
            // The system bars come back, shown by a swipe from now on
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.show(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            // A failed dismiss is ignored so that exitMathPhotoInput still runs, as in the isExit
            // branch.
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
        val tabLayout = binding!!.featureTitle as TabLayout
        val viewPager = binding!!.image as ViewPager2
        // The callbacks object also acts as the tab configuration strategy; attach ties tab count
        // and selection to the pager's adapter.
        val mathPhotoListener = MathPhotoInputParentCallbacks(this)
        TabLayoutMediator(tabLayout, viewPager, mathPhotoListener).attach()
        (binding!!.featureTitle as TabLayout).setSelectedTabIndicatorColor(
            requireContext().getColor(R.color.app_backgroundColor)
        )
    }

    /**
     * Opens the review step: the new toolbar title is what handleBack later checks, and the
     * preview gets the bitmap, the answer (an empty string when null) and the LaTeX text.
     */
    fun showSelectedImagePreview(
        selectedImageBitmap: Bitmap,
        answer: String?,
        latexResult: String
    ) {
        val act = requireActivity()
        act.window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        (requireActivity() as WolframAlphaProActivity).setToolbarTitle(app.getLocalizedString(
            activity,
            R.string.review_selection
        ))
        if (previewFragment == null) {
            previewFragment = MathSelectedImagePreviewFragment()
        }
        previewFragment!!.mSelectedImageBitmap = selectedImageBitmap
        previewFragment!!.mWolframResult = answer ?: ""
        previewFragment!!.mLatexResult = latexResult
        val top = WolframAlphaBaseApplication.getTopFragment(parentFragmentManager)
        // The preview is added only if it is not already on top, so repeated calls update it in
        // place rather than stacking copies.
        if (top !is MathSelectedImagePreviewFragment) {
            WolframAlphaActivity.addFragment(
                parentFragmentManager,
                previewFragment!!, "MathSelectedImagePreviewFragment"
            )
        }
    }
}
