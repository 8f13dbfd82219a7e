package result

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.coroutines.CoroutineHandler
import com.fenvetra.android.alphapro.coroutines.SendImageToMathPixServerCoroutine
import com.fenvetra.android.alphapro.fragment.MathPhotoInputChildFragment
import com.yalantis.ucrop.callback.BitmapCropCallback
import java.io.File

/**
 * The photo input's crop callback (kind 16): the cropped image is kept on the fragment and sent,
 * base64-encoded, to the image-to-math server for the handler; a failed crop shows the error
 * dialog.
 */
class CropCallback(
    val fragment: MathPhotoInputChildFragment,
    val kind: Int,
    val handler: CoroutineHandler
) : BitmapCropCallback {

    override fun onBitmapCropped(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
        val bytes = File(resultUri.path!!).readBytes()
        fragment.mCroppedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        fragment.mCoroutineHelper = SendImageToMathPixServerCoroutine(
            Base64.encodeToString(bytes, Base64.DEFAULT), handler, fragment.activity
        )
    }

    override fun onCropFailure(t: Throwable) {
        fragment.showErrorDialog(
            WAException(fragment.mApplication.getLocalizedString(fragment.activity, R.string.error_while_cropping))
        )
    }
}
