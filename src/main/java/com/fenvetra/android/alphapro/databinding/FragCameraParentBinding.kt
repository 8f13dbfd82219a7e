package com.fenvetra.android.alphapro.databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/** The views of frag_camera_parent: the "analyzing" overlay, the tabs and their pager. */
class FragCameraParentBinding(
    val root: ConstraintLayout,
    val analyzingOverlay: ConstraintLayout,
    val tabLayout: TabLayout,
    val viewPager: ViewPager2
)
