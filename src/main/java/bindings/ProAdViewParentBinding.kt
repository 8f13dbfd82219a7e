package bindings

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/** Views of frag_pro_adview_parent. */
class ProAdViewParentBinding(
    val root: ConstraintLayout,
    val tabLayout: TabLayout,
    val viewPager2: ViewPager2
)
