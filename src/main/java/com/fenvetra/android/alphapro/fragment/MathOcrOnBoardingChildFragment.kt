package com.fenvetra.android.alphapro.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment
import viewbinding.FragMathOcrOnboardingViewChildBinding
import java.nio.charset.StandardCharsets

class MathOcrOnBoardingChildFragment : WolframBaseFragment() {
    var binding: FragMathOcrOnboardingViewChildBinding? = null
    val application = WolframAlphaProApplication.instance
    var pageIndex = 0
    lateinit var viewPager2: ViewPager2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.frag_math_ocr_onboarding_view_child, container, false)
        val layout = root as ConstraintLayout
        var missingId = R.id.frag_math_ocr_onboarding_view_child_dots_button
        val dotsButton = root.findViewById<ImageView>(R.id.frag_math_ocr_onboarding_view_child_dots_button)
        if (dotsButton != null) {
            missingId = R.id.frag_math_ocr_onboarding_view_child_get_started_button
            val getStartedButton = root.findViewById<Button>(R.id.frag_math_ocr_onboarding_view_child_get_started_button)
            if (getStartedButton != null) {
                missingId = R.id.frag_math_ocr_onboarding_view_child_image
                val pageImage = root.findViewById<ImageView>(R.id.frag_math_ocr_onboarding_view_child_image)
                if (pageImage != null) {
                    missingId = R.id.frag_math_ocr_onboarding_view_child_next_button
                    val nextButton = root.findViewById<AppCompatTextView>(R.id.frag_math_ocr_onboarding_view_child_next_button)
                    if (nextButton != null) {
                        missingId = R.id.frag_math_ocr_onboarding_view_child_skip_button
                        val skipButton = root.findViewById<AppCompatTextView>(R.id.frag_math_ocr_onboarding_view_child_skip_button)
                        if (skipButton != null) {
                            missingId = R.id.frag_math_ocr_onboarding_view_child_text
                            val titleText = root.findViewById<AppCompatTextView>(R.id.frag_math_ocr_onboarding_view_child_text)
                            if (titleText != null) {
                                binding = FragMathOcrOnboardingViewChildBinding(layout, dotsButton, getStartedButton, pageImage, nextButton, skipButton, titleText)
                                return layout
                            }
                        }
                    }
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mathOcrOnboardingFragment = parentFragment as MathOcrOnboardingFragment
        viewPager2 = mathOcrOnboardingFragment.binding!!.child as ViewPager2

        xorWithDrawable(application.encodedAppName)
        xorWithDrawable(application.encodedOnboardingText)
        var goButtonAndGoSkipControlsVisibility = GONE
        var titleStringResourceId = 0
        var pageImageDrawableResourceId = 0
        var pageIndicatorDrawableResourceId = 0

        // Pick the page content for this page index
        when (pageIndex) {
            0 -> {
                pageImageDrawableResourceId = R.drawable.frag_math_ocr_onboarding_view_child_image_1
                pageIndicatorDrawableResourceId = R.drawable.math_ocr_onboarding_child_fragment_page_indicator_1_vector_drawable
                titleStringResourceId = R.string.math_ocr_onboarding_screen_message_1
            }

            1 -> {
                pageImageDrawableResourceId = R.drawable.frag_math_ocr_onboarding_view_child_image_2
                pageIndicatorDrawableResourceId = R.drawable.math_ocr_onboarding_child_fragment_page_indicator_2_vector_drawable
                titleStringResourceId = R.string.math_ocr_onboarding_screen_message_2
            }

            2 -> {
                pageImageDrawableResourceId = R.drawable.frag_math_ocr_onboarding_view_child_image_3
                pageIndicatorDrawableResourceId = R.drawable.math_ocr_onboarding_child_fragment_page_indicator_3_vector_drawable
                titleStringResourceId = R.string.math_ocr_onboarding_screen_message_3
            }

            3 -> {
                pageImageDrawableResourceId = R.drawable.frag_math_ocr_onboarding_view_child_image_4
                pageIndicatorDrawableResourceId = R.drawable.math_ocr_onboarding_child_fragment_page_indicator_4_vector_drawable
                titleStringResourceId = R.string.math_ocr_onboarding_screen_message_4
            }

            4 -> {
                pageImageDrawableResourceId = R.drawable.frag_math_ocr_onboarding_view_child_image_5
                titleStringResourceId = R.string.math_ocr_onboarding_screen_message_5
                goButtonAndGoSkipControlsVisibility = VISIBLE
            }

            else -> {  }
        }

        xorWithDrawable(application.encodedOnboardingLabel)
        val pageImageDrawable = application.getDrawable(pageImageDrawableResourceId)
        (binding!!.pageImage as ImageView).setImageDrawable(pageImageDrawable)

        // Update some of the UI elements.
        xorWithDrawable(application.encodedEmailKey)
        val titleString = application.getLocalizedString(context, titleStringResourceId)
        (binding!!.titleText as AppCompatTextView).text = titleString
        (binding!!.getStartedButton as Button).visibility = goButtonAndGoSkipControlsVisibility
        xorWithDrawable(application.encodedSecret)

        // Add some of the click listeners.
        if (goButtonAndGoSkipControlsVisibility == VISIBLE) {
            (binding!!.getStartedButton as Button).setOnClickListener(OnBoardingClickListener(this, 0))
            xorWithDrawable(application.encodedOnboardingValue)
        }

        xorWithDrawable(application.encodedUrl)
        val skipVisibility = if (goButtonAndGoSkipControlsVisibility == GONE) VISIBLE else GONE

        (binding!!.skipButton as AppCompatTextView).visibility = skipVisibility
        xorWithDrawable(application.encodedAccountId)
        (binding!!.nextButton as AppCompatTextView).visibility = skipVisibility
        (binding!!.dotsButton as ImageView).visibility = skipVisibility
        xorWithDrawable(application.encodedOnboardingTag)
        if (skipVisibility == VISIBLE) {
            (binding!!.dotsButton as ImageView).setImageDrawable(application.getDrawable(pageIndicatorDrawableResourceId))
            xorWithDrawable(application.encodedTimestampKey)
            (binding!!.skipButton as AppCompatTextView).setOnClickListener(OnBoardingClickListener(this, 1))
            xorWithDrawable(application.encodedHashKey)
            (binding!!.nextButton as AppCompatTextView).setOnClickListener(OnBoardingClickListener(this, 2))
        }
        xorWithDrawable(application.encodedAccountIdKey)
    }

    fun xorWithDrawable(key: String) {
        val bytes = application.getByteArrayFromDrawable(R.drawable.future_splat_icon)
        var md5 = WolframAlphaBaseApplication.md5Hex(bytes)
        val key = WolframAlphaBaseApplication.parseByteList(key)
        String(
            WolframAlphaBaseApplication.xorBytes(key, md5.toByteArray()),
            StandardCharsets.UTF_8
        )
    }
}
