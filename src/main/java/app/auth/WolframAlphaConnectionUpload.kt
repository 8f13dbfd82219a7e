package app.auth

import app.async.QueryTask
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.view.QueryInputView
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.fragment.ImageQueryFragment
import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

// WolframAlphaConnection's image upload (photo input), as it stood in the class.
/**
 * Uploads an image for an image query; the outcome is handed to the upload callback.
 */
fun WolframAlphaConnection.uploadImage(
    file: File,
    queryInput: QueryInputView,
    bitmap: Bitmap,
    initialImage: Boolean,
    imageFragment: ImageQueryFragment,
    context: Context
) {
    val appId = tabLayout as String
    queryInput.setProgressBarVisibility(View.VISIBLE)
    val handler = Handler(Looper.getMainLooper())
    val secret = viewPager as String
    val owner = owner as WolframAlphaBaseApplication
    // Appended once, so repeated uploads do not keep growing the secret.
    if (!secret.contains(owner.getString(R.string.four_secret_or_salt_key))) {
        viewPager = (viewPager as String) + owner.getString(R.string.four_secret_or_salt_key)
    }
    // Single-element arrays are mutable holders shared with the upload callback.
    val photoURLResult = arrayOf("")
    val errorResult = arrayOf<WAException?>(null)
    val mediaType: MediaType = "application/octet-stream; charset=ISO-8859-1".toMediaType()

    // create the URL with query data; the sig is generated from the app secret and the parameters
    val uploadURL = StringBuilder("https://")
        .append(owner.getApiServerHost(owner.apiServer, true))
        .append("/v2/upload?appid=")
        .append(appId)
        .append("&dataformat=jpg")
        .append("&sig=")
        .append(QueryTask.md5(
            WolframAlphaActivity.decodeString(viewPager as String) + "appid" + appId + "dataformatjpg"))
        .toString()

    val filePart = file.asRequestBody(mediaType)
    // OkHttp Post request for image upload
    val request = Request.Builder()
    request.url(uploadURL)
    request.method("POST", filePart)
    val client = adapter as OkHttpClient
    // The outcome goes to ImageUploadCallback, which receives the main-looper handler for UI
    // updates.
    client.newCall(request.build()).enqueue(
        ImageUploadCallback(
            this, handler, queryInput, errorResult, photoURLResult,
            bitmap, initialImage, imageFragment, context
        )
    )
}
