package app.auth

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import android.widget.Toast
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.view.QueryInputView
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.fragment.ImageQueryFragment
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The answer to an image upload (WolframAlphaConnection.uploadImage): a failure goes to errorResult,
 * the server's reply to photoURLResult; on the main thread the input's progress bar hides again, and
 * a failure is shown. The reply is a queryresult whose imagehost, server and uploadid the next query
 * reads (app.queryResultImpl: QueryTask and runQuery, URL kind 2); with the photo as the input's
 * thumbnail, the image query runs.
 */
class ImageUploadCallback(
    val connection: WolframAlphaConnection,
    val handler: Handler,
    val queryInput: QueryInputView,
    val errorResult: Array<WAException?>,
    val photoURLResult: Array<String>,
    val bitmap: Bitmap,
    val initialImage: Boolean,
    val imageFragment: ImageQueryFragment,
    val context: Context,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        errorResult[0] = WAException(e)
        handler.post { finish() }
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            if (it.isSuccessful) {
                photoURLResult[0] = it.body.string().trim()
            } else {
                errorResult[0] = WAException("HTTP " + it.code)
            }
        }
        handler.post { finish() }
    }

    private fun finish() {
        queryInput.setProgressBarVisibility(View.GONE)
        if (errorResult[0] != null) {
            Toast.makeText(context, R.string.please_check_your_network, Toast.LENGTH_SHORT).show()
            return
        }
        val app = connection.owner as WolframAlphaBaseApplication
        try {
            app.queryResultImpl = app.getEngine().createQueryResult(null, photoURLResult[0].toByteArray())
        } catch (e: WAException) {
            Toast.makeText(context, R.string.please_check_your_network, Toast.LENGTH_SHORT).show()
            return
        }
        queryInput.setImageThumbnailInQueryInputView(bitmap)
        imageFragment.runQuery("", false)
    }
}
