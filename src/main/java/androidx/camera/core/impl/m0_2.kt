/*
 * Clears all history in response to a fragment result when c is 7, treating X as the history
 * fragment. It starts two cache-clearing tasks, empties the store under its lock, truncates the
 * history file, then rebuilds the fragment's list and reports no history.
 */
package androidx.camera.core.impl

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentResultListener
import com.fenvetra.android.alphalibrary.fragment.ClearCacheTask
import com.fenvetra.android.alphalibrary.fragment.HistoryListFragment
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedHashMap
import java.util.LinkedList

/**
 * The history fragment's answer to the common dialog (tag 7: clear all history). The library
 * branches that shared this class are in m0_2Library.kt (out of the build).
 */
class m0_2(
    @JvmField val c: Int,
    @JvmField val X: Any
) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        // Any other value of c ignores the result.
        when (c) {
            7 -> onFragmentResult(X as HistoryListFragment, requestKey, result)
        }
    }

    private fun onFragmentResult(fragment: HistoryListFragment, requestKey: String, result: Bundle) {
        val positionKey = "common dialog fragment position"
        val typeKey = "common dialog fragment type"
        val position = result.getInt(positionKey)
        val type = result.getInt(typeKey)
        // getInt returns 0 for a missing key, so a bundle lacking either key does nothing.
        if (type == 2 && position == -1) {
            ClearCacheTask(0).execute()
            ClearCacheTask(1).execute()

            fragment.historyStore?.let {
                // Code that also locks the store never sees the map and list half-cleared.
                synchronized(it) {
                    (it.recordMap as LinkedHashMap<*, *>).clear()
                    (it.recordList as LinkedList<*>).clear()
                    try {
                        // MODE_PRIVATE truncates the file, so closing it at once leaves it empty.
                        val fos: FileOutputStream? = (it.context as Context).openFileOutput("history", Context.MODE_PRIVATE)
                        fos?.close()
                    } catch (e: IOException) {
                        // The failure is only logged, and the in-memory history stays cleared.
                        Log.e("Wolfram|Alpha", "clear", e)
                    }
                }
            }
            // The list is built again from the emptied history.
            fragment.items = null
            fragment.refreshItems()
            fragment.mWolframAlphaActivity?.setHasHistoryItems(false)
        }
    }
}
