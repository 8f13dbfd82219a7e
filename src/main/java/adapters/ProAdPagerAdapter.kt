package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenvetra.android.alphapro.fragment.ObvaNixViewChildFragment

/**
 * Pages of the Pro offer (kind 2): one ObvaNixViewChildFragment per user type, in tab order
 * students, educators, professionals.
 */
class ProAdPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, val kind: Int) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        val fragment = ObvaNixViewChildFragment()
        fragment.userType = position
        return fragment
    }
}
