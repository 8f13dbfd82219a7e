package com.fenvetra.android.alphapro.fragment

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.fenvetra.android.alphapro.R

/**
 * With index 0, target must be a ObvaNixViewParentFragment, and only the indicator colour changes.
 * With any other index, target must be a ViewPager2, and the page follows the selected tab
 * position.
 */
class ObvaNixViewTabListener(
    val index: Int,
    val target: Any
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        when(index) {
            0 -> {
                (target as ObvaNixViewParentFragment).binding!!.tabLayout.setSelectedTabIndicatorColor(target.requireContext().getColor(
                    when (target.binding!!.tabLayout.selectedTabPosition) {
                        0 -> R.color.frag_pro_adview_parent_selected_tabcolor_indicator_students
                        1 -> R.color.frag_pro_adview_parent_selected_tabcolor_indicator_educators
                        2 -> R.color.frag_pro_adview_parent_selected_tabcolor_indicator_professionals
                        else -> 0
                    }
                ))
            }
            else -> (target as ViewPager2).currentItem = tab.position
        }
    }
    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}
}
