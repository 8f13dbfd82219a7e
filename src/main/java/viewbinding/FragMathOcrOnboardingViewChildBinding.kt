package viewbinding

import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of frag_math_ocr_onboarding_view_child. */
class FragMathOcrOnboardingViewChildBinding(
    val root: ConstraintLayout,
    val dotsButton: ImageView,
    val getStartedButton: Button,
    val pageImage: ImageView,
    val nextButton: AppCompatTextView,
    val skipButton: AppCompatTextView,
    val titleText: AppCompatTextView
)
