package t0

import android.view.View

/** A layout's root and the one child its screen uses (the root itself when it is that child). */
class ViewBindingHolder(val root: View, val child: View, val kind: Int, val attached: Boolean)
