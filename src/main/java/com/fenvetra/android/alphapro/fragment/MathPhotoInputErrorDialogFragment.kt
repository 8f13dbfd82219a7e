/*
 * Shows a rounded, non-cancelable dialog that explains why a math photo input failed and offers
 * the matching follow-up buttons. onCreateView inflates the layout and builds the view binding by
 * hand. onViewCreated sizes the window and picks the title, body text, icon and button labels from
 * inputError. It checks connectivity first, then compares the exception message with localized
 * strings. Any element whose resource id stays 0 is hidden. Buttons get a
 * PreviewDialogClickListener with a per-case code, or dismissAndNotify for unknown errors.
 * dismissAndNotify reaches into the parent fragment's pager to reset the current child's use
 * button, posts a fragment result and closes the dialog.
 */
package com.fenvetra.android.alphapro.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.fenvetra.android.alphapro.databinding.FragMathPhotoInputErrorDialogBinding
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.view.ProgressButtonWithDots

/**
 * getCurrentPreviewFragment and dismissAndNotify both cast parentFragment to
 * MathPhotoInputParentFragment with a plain as, so this dialog must be shown as a child of one;
 * any other parent throws.
 */
class MathPhotoInputErrorDialogFragment : DialogFragment() {
    private val app: WolframAlphaProApplication = WolframAlphaProApplication.instance
    private var binding: FragMathPhotoInputErrorDialogBinding? = null
    /**
     * Read only in onViewCreated, so the caller must set it before the dialog's view is created;
     * if it stays null, the layout keeps its default texts and no button gets a click listener.
     */
    var inputError: Exception? = null

    override fun getTheme(): Int {
        return R.style.RoundedCornersDialog
    }

    override fun onDestroyView() {
        // Dropping the binding here keeps the fragment from holding views after they are
        // destroyed; any binding!! use after this point throws.
        binding = null
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_math_photo_input_error_dialog, container, false)
        val root = view as ConstraintLayout
        // Id of the child view looked up last, reported when it is missing
        var missingViewId = R.id.frag_math_photo_input_error_view_button_bottom
        // Views are looked up in the order bottom button, top button, icon, first text, second
        // text, and missingViewId is advanced before each lookup, so the exception names the first
        // view absent from the layout.
        val buttonBottom = view.findViewById<AppCompatTextView>(R.id.frag_math_photo_input_error_view_button_bottom)
        if (buttonBottom != null) {
            missingViewId = R.id.frag_math_photo_input_error_view_button_top
            val buttonTop = view.findViewById<AppCompatTextView>(R.id.frag_math_photo_input_error_view_button_top)
            if (buttonTop != null) {
                missingViewId = R.id.frag_math_photo_input_error_view_icon
                val icon = view.findViewById<ImageView>(R.id.frag_math_photo_input_error_view_icon)
                if (icon != null) {
                    missingViewId = R.id.frag_math_photo_input_error_view_text_1
                    val text1 = view.findViewById<AppCompatTextView>(R.id.frag_math_photo_input_error_view_text_1)
                    if (text1 != null) {
                        missingViewId = R.id.frag_math_photo_input_error_view_text_2
                        val text2 = view.findViewById<AppCompatTextView>(R.id.frag_math_photo_input_error_view_text_2)
                        if (text2 != null) {
                            // Built only when all five views exist, so the binding!! calls in
                            // onViewCreated rely on this method having returned normally.
                            binding = FragMathPhotoInputErrorDialogBinding(root, buttonBottom, buttonTop, icon, text1, text2)
                            return root
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingViewId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        // Percent of the usable screen width; for example, a usable width of 1080 px gives 1080 *
        // (95 / 100) = 1026 px.
        val dialogWidthFraction = 95f
        // With 0 the computed height is 0, which the setLayout call below turns into WRAP_CONTENT,
        // so the dialog's height follows its content.
        val dialogHeightFraction = 0f
        val dialogWFWidth = WolframAlphaBaseApplication.getUsableScreenWidth(activity)
        val dialogWFHeight = WolframAlphaBaseApplication.getUsableScreenHeight(activity)
        val wfAlphaRect = Rect(0, 0, dialogWFWidth, dialogWFHeight)
        val dialogWidth = wfAlphaRect.width() * (dialogWidthFraction / 100)
        val dialogHeight = wfAlphaRect.height() * (dialogHeightFraction / 100)
        val window = dialog?.window
        if (window != null) {
            window.setLayout(dialogWidth.toInt(), if (dialogHeight.toInt() == 0) ViewGroup.LayoutParams.WRAP_CONTENT else dialogHeight.toInt())
        }

        // Back presses and taps outside do not close the dialog, so it only goes away through a
        // button handler.
        isCancelable = false

        if (inputError != null) {
            val inputErrorMsg = inputError!!.message
            System.out.println(inputErrorMsg)

            val titleStringId: Int
            val line1StringId: Int
            val buttonTopStringId: Int
            val buttonBottomStringId: Int
            val iconDrawableId: Int

            // Connectivity is checked before the message, so while offline the offline texts are
            // shown whatever the exception says.
            if (!app.hasInternetConnection()) {
                titleStringId = R.string.you_are_offline
                line1StringId = R.string.please_check_your_network
                buttonTopStringId = R.string.try_again_uppercase
                buttonBottomStringId = 0 // Invalid value
                iconDrawableId = R.drawable.frag_math_photo_input_error_dialog_offline_error_view_icon_vector_drawable

                // Each known case hands PreviewDialogClickListener this dialog and its own code, 0
                // to 6, one code per button.
                binding!!.buttonTop.setOnClickListener(PreviewDialogClickListener(this, 0))
            } else if (inputErrorMsg.equals(app.getLocalizedString(activity, R.string.couldnt_interpret_as_math), false)) {
                titleStringId = R.string.couldnt_interpret_as_math
                line1StringId = R.string.please_adjust_cropped_area
                buttonTopStringId = R.string.take_new_picture_uppercase
                buttonBottomStringId = R.string.adjust_selection_uppercase
                iconDrawableId = R.drawable.frag_math_photo_input_error_dialog_couldnt_interpret_as_math_error_view_icon_vector_drawable

                binding!!.buttonTop.setOnClickListener(PreviewDialogClickListener(this, 1))
                binding!!.buttonBottom.setOnClickListener(PreviewDialogClickListener(this, 2))
            } else if (inputErrorMsg.equals(app.getLocalizedString(activity, R.string.the_server_is_not_available), false)) {
                titleStringId = R.string.the_server_is_not_available
                line1StringId = 0 // Invalid value
                buttonTopStringId = R.string.ok_label
                buttonBottomStringId = 0 // Invalid value
                iconDrawableId = R.drawable.frag_math_photo_input_error_dialog_server_not_available_error_view_icon_vector_drawable

                binding!!.buttonTop.setOnClickListener(PreviewDialogClickListener(this, 3))
            } else if (inputErrorMsg.equals(app.getLocalizedString(activity, R.string.the_server_is_returning_an_error), false)) {
                titleStringId = R.string.the_server_is_returning_an_error
                line1StringId = R.string.please_try_again_later_error_persists
                buttonTopStringId = R.string.ok_label
                buttonBottomStringId = 0 // Invalid value
                iconDrawableId = R.drawable.frag_math_photo_input_error_dialog_server_not_available_error_view_icon_vector_drawable

                binding!!.buttonTop.setOnClickListener(PreviewDialogClickListener(this, 4))
            }
            else if (inputErrorMsg.equals(app.getLocalizedString(activity, R.string.error_while_cropping), false)) {
                titleStringId = R.string.error_while_cropping
                line1StringId = R.string.please_adjust_cropped_area
                buttonTopStringId = R.string.take_new_picture_uppercase
                buttonBottomStringId = R.string.adjust_selection_uppercase
                iconDrawableId = 0 // Invalid value

                binding!!.buttonTop.setOnClickListener(PreviewDialogClickListener(this, 5))
                binding!!.buttonBottom.setOnClickListener(PreviewDialogClickListener(this, 6))
            }
            else {
                // Unknown errors.
                titleStringId = 0 // Invalid value
                line1StringId = 0 // Invalid value
                buttonTopStringId = R.string.ok_label
                buttonBottomStringId = 0 // Invalid value
                iconDrawableId = 0 // Invalid value

                // Unknown errors only get an OK button, which resets the current preview's use
                // button and closes the dialog.
                binding!!.buttonTop.setOnClickListener { dismissAndNotify() }
            }

            // An id of 0 hides the matching view with GONE instead of filling it, so the layout
            // closes up around it; for example, the server-not-available case hides the second
            // text and the bottom button.
            if (iconDrawableId != 0) {
                binding!!.icon.setImageDrawable(app.getDrawable(iconDrawableId))
            } else {
                binding!!.icon.setVisibility(View.GONE)
            }

            if (titleStringId != 0) {
                binding!!.text1.setText(titleStringId)
            } else {
                binding!!.text1.setVisibility(View.GONE)
            }

            if (line1StringId != 0) {
                binding!!.text2.setText(line1StringId)
            } else {
                binding!!.text2.setVisibility(View.GONE)
            }

            if (buttonTopStringId != 0) {
                binding!!.buttonTop.setText(buttonTopStringId)
            } else {
                binding!!.buttonTop.setVisibility(View.GONE)
            }

            if (buttonBottomStringId != 0) {
                binding!!.buttonBottom.setText(buttonBottomStringId)
            } else {
                binding!!.buttonBottom.setVisibility(View.GONE)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setDimAmount(0.2f) // Outer background shadow
    }

    fun getCurrentPreviewFragment(): MathPhotoInputChildFragment? {
        // Takes the current page index from the parent's pager; binding!! throws if the parent's
        // view has already been destroyed.
        val currentItemIndex = ((parentFragment as MathPhotoInputParentFragment).binding!!.image as ViewPager2).getCurrentItem()
        // Finds the child fragment tagged "f" plus that page index; as? gives null when no
        // fragment has that tag or it is another type.
        return (parentFragment as MathPhotoInputParentFragment).childFragmentManager.findFragmentByTag("f" + currentItemIndex) as? MathPhotoInputChildFragment
    }

    fun dismissAndNotify() {
        val currentFrag = getCurrentPreviewFragment()
        if (currentFrag != null) {
            // Puts the child's use button back into its normal state, so a new attempt can start
            // after the dialog closes.
            currentFrag.binding!!.fragMathPhotoInputChildUseButton.resetState()
        }
        // Posted with an empty bundle before dismiss, so listeners on the parent fragment manager
        // for this key only learn that the dialog closed.
        parentFragmentManager.setFragmentResult("MathPreviewDialogFragment Dismissed Request Key", Bundle())
        dismiss()
    }

    companion object {
        private val staticApp: WolframAlphaProApplication = WolframAlphaProApplication.instance
    }
}
