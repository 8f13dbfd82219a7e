package viewbinding

import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.obvanix.ObvaNixViewBinding
import com.google.android.material.card.MaterialCardView

/** Views of frag_pro_adview_child; childLayout is the root again. */
class ProAdViewChildBinding(
    val root: ConstraintLayout,
    val bottomRectangle: ConstraintLayout,
    val childLayout: ConstraintLayout,
    val scrollView: ScrollView,
    val alreadyHaveProText: AppCompatTextView,
    val signInText: AppCompatTextView,
    val goProText: AppCompatTextView,
    val commonLayout1: ObvaNixViewBinding,
    val commonLayout2: ObvaNixViewBinding,
    val commonLayout3: ObvaNixViewBinding,
    val cardView1: MaterialCardView,
    val cardView2: MaterialCardView,
    val cardView3: MaterialCardView
)
