package viewbinding

import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView

/** The views of frag_assumptions_recycler_view. */
class AssumptionsLayoutBinding(
    val root: RelativeLayout,
    val recyclerView: RecyclerView,
    val contentLayout: RelativeLayout
)
