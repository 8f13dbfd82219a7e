package x8

import android.graphics.Bitmap
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenvetra.android.alphapro.fragment.CameraChildFragment
import com.fenvetra.android.alphapro.fragment.MathOcrOnBoardingChildFragment
import com.fenvetra.android.alphapro.fragment.MathPhotoInputChildFragment

/**
 * The pages of the photo input screens, by kind: 0 the two camera tabs (math input, image
 * analysis), 1 the five onboarding pages, 3 the photo input pages (choose a detected region, and
 * circle the input; only the second when nothing was detected).
 */
class ParentPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle, val kind: Int) : FragmentStateAdapter(fm, lifecycle) {
    var imageUri: Uri? = null
    var imageBitmap: Bitmap? = null
    var detections: List<*> = emptyList<Any>()

    constructor(fm: FragmentManager, lifecycle: Lifecycle, imageUri: Uri?, imageBitmap: Bitmap, detections: Any) : this(fm, lifecycle, 3) {
        this.imageUri = imageUri
        this.imageBitmap = imageBitmap
        // A failed detection hands on no list: then nothing was detected.
        this.detections = detections as? List<*> ?: emptyList<Any>()
    }

    override fun getItemCount(): Int = when (kind) {
        0 -> 2
        1 -> 5
        else -> if (detections.isEmpty()) 1 else 2
    }

    override fun createFragment(position: Int): Fragment = when (kind) {
        0 -> CameraChildFragment()
        1 -> MathOcrOnBoardingChildFragment().also { it.pageIndex = position }
        else -> MathPhotoInputChildFragment().also {
            it.mSourceUri = imageUri
            it.mImageBitmap = imageBitmap!!
            it.mDetections = detections
        }
    }
}
