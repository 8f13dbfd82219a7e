/*
 * Sets how many grid columns each examples row spans by asking the fragment's adapter whether that
 * row is a header.
 */
package com.fenvetra.android.alphalibrary.fragment

import androidx.recyclerview.widget.GridLayoutManager
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager

class ExamplesSpanSizeLookup(
    val fragment: ExamplesListFragment,
    val layoutManager: SmoothScrollGridLayoutManager
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        // Throws if the adapter is unset. With spanCount 3, a header spans 3 columns and other
        // rows span 1.
        val examplesAdapter = fragment.examplesAdapter!!
        val examplesRow = examplesAdapter.getItem(position)
        return if (examplesAdapter.isHeader(examplesRow)) {
            // Such rows take the full width
            layoutManager.spanCount
        } else {
            1
        }
    }
}
