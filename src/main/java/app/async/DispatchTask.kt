/*
 * Runnable that carries one deferred call, chosen by opCode: 0 and 2 pass a WAPod to
 * QueryTask.loadPod or PodLoadTask.loadPod, 1 passes a WABanner to QueryTask.loadBanner, and 3
 * sets a Bitmap thumbnail on a QueryInputView.
 */
package app.async

import android.graphics.Bitmap
import com.fenvetra.alpha.WABanner
import com.fenvetra.alpha.WAPod
import com.fenvetra.android.alphalibrary.view.QueryInputView

class DispatchTask(@JvmField val observer: Any?, @JvmField val opCode: Int, @JvmField val payload: Any?) : Runnable {
    override fun run() {
        // Casts are unchecked, so a mismatched observer or payload throws ClassCastException; any
        // other opCode does nothing.
        when (opCode) {
            0 -> {
                val thiz = observer as QueryTask
                val update = payload as WAPod
                QueryTask.loadPod(thiz, update)
            }

            1 -> {
                val thiz = observer as QueryTask
                val banner = payload as WABanner
                QueryTask.loadBanner(thiz, banner)
            }

            2 -> {
                val thiz = observer as PodLoadTask
                val pod = payload as WAPod
                PodLoadTask.loadPod(thiz, pod)
            }

            3 -> {
                val view = observer as QueryInputView
                val bitmap = payload as Bitmap
                view.setImageThumbnailInQueryInputView(bitmap)
            }
        }
    }
}

