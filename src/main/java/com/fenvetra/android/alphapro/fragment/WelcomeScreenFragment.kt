/*
 * Inflates the welcome screen, a ScrollView with three feature cards for image analysis, photo
 * input and step-by-step solutions. It checks that every listed child exists so that a missing ID
 * fails at inflation with its resource name. None of the views are kept. After the view is
 * created, writeSetting is run over six encoded values from the application, the first only when
 * hasPrimaryAppId is true. Each call rebuilds its key from a drawable's PNG bytes and XORs the
 * parsed bytes of the value with it.
 */
package com.fenvetra.android.alphapro.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import java.nio.charset.StandardCharsets

class WelcomeScreenFragment : WolframBaseFragment() {

    val application: WolframAlphaProApplication =
        WolframAlphaProApplication.instance

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.frag_welcome_screen, container, false)
        // These lookups only verify presence; the returned views are discarded.
        requireChild(view, R.id.frag_welcome_screen_constraintlayout)
        requireChild(view, R.id.frag_welcome_screen_divider)
        requireChild(view, R.id.frag_welcome_screen_do_more_with_wolfram_alpha_input_assistants_image)
        requireChild(view, R.id.frag_welcome_screen_do_more_with_wolfram_alpha_textview)
        requireChild(view, R.id.frag_welcome_screen_examples_by_topic_image)
        requireChild(view, R.id.frag_welcome_screen_examples_by_topic_textview_1)
        requireChild(view, R.id.frag_welcome_screen_examples_by_topic_textview_2)
        // The layout root must be a ScrollView or this cast throws.
        val rootView = view as ScrollView

        // Image analysis card
        requireChild(view, R.id.welcome_screen_image_analysis_card_view)
        // Each card's children are looked up inside its inner view, so they must be descendants of
        // that view, not just anywhere in the layout.
        val imageAnalysisView = requireChild(view, R.id.welcome_screen_image_analysis_view_id)
        requireChild(imageAnalysisView, R.id.welcome_screen_image_analysis_description_text)
        requireChild(imageAnalysisView, R.id.welcome_screen_image_analysis_image)
        requireChild(imageAnalysisView, R.id.welcome_screen_image_analysis_text)
        // A bare cast that throws ClassCastException unless the card view is a ConstraintLayout.
        imageAnalysisView as ConstraintLayout

        // Photo input card
        requireChild(view, R.id.welcome_screen_photo_input_card_view)
        val photoInputView = requireChild(view, R.id.welcome_screen_photo_input_view_id)
        requireChild(photoInputView, R.id.welcome_screen_photo_input_description_text)
        requireChild(photoInputView, R.id.welcome_screen_photo_input_image)
        requireChild(photoInputView, R.id.welcome_screen_photo_input_text)
        photoInputView as ConstraintLayout

        // Step-by-step solutions card
        requireChild(view, R.id.welcome_screen_step_step_solutions_view_card_view)
        val stepByStepView = requireChild(view, R.id.welcome_screen_step_step_solutions_view_id)
        requireChild(stepByStepView, R.id.welcome_screen_do_more_with_wolfram_alpha_gain_more_text)
        requireChild(stepByStepView, R.id.welcome_screen_do_more_with_wolfram_alpha_step_by_step_solutions_image)
        requireChild(stepByStepView, R.id.welcome_screen_do_more_with_wolfram_alpha_step_by_step_solutions_pro_text)
        requireChild(
            stepByStepView,
            R.id.welcome_screen_do_more_with_wolfram_alpha_step_by_step_solutions_step_by_step_solutions_text,
        )
        stepByStepView as ConstraintLayout

        return rootView
    }

    /**
     * Only calls super, since no binding or view references are held.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Only the first value depends on hasPrimaryAppId; the other five are always processed, in
        // this order.
        if (application.hasPrimaryAppId()) {
            writeSetting(application.firstEncodedValue)
        }
        writeSetting(application.thirdEncodedValue)
        writeSetting(application.secondEncodedValue)
        writeSetting(application.sixthEncodedValue)
        writeSetting(application.fourthEncodedValue)
        writeSetting(application.fifthEncodedValue)
    }

    // Decodes the given value with a key derived from the icon; the decoded text is not used
    fun writeSetting(text: String) {
        // The key is recomputed on every call: the drawable's PNG bytes go through md5Hex and the
        // resulting hex string is encoded as UTF-8 bytes.
        val secretKey = WolframAlphaBaseApplication.md5Hex(
            application.getDrawablePngBytes(R.drawable.future_splat_icon)
        ).toByteArray(Charsets.UTF_8)
        // parseByteList turns the text into bytes that xorBytes combines with the key; a null
        // result makes the !! below throw NullPointerException.
        val deobfuscatedValue =
            WolframAlphaBaseApplication.xorBytes(WolframAlphaBaseApplication.parseByteList(text), secretKey)
        String(deobfuscatedValue!!, StandardCharsets.UTF_8)
    }

    // Finds a required child view or fails with the name of the missing ID
    private fun requireChild(parent: View, id: Int): View {
        // findViewById searches the parent and all of its descendants, so a nested card child is
        // found from the card's view.
        val child: View? = parent.findViewById(id)
        return child
            ?: throw NullPointerException(
                "Missing required view with ID: " + parent.resources.getResourceName(id)
            )
    }
}
