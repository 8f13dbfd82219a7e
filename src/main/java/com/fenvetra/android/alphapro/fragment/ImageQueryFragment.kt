package com.fenvetra.android.alphapro.fragment

import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.View
import app.auth.uploadImage
import app.holders.PodEntry
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment

/**
 * The Pro main query screen (tag "WolframAlphaProFragment").
 */
class ImageQueryFragment : WolframAlphaFragment() {
    /** True when the screen was opened from the navigation bar. */
    @JvmField
    var isNavDrawerSelection = false

    /** A Pro pod-state button (its tag is the pod's entry) asks for that state of the pod. */
    fun onOptionClick(view: View) {
        submitPodQuery(view.tag as PodEntry, 0, null)
    }

    /** The query screen shows the activity's camera item (id 4). */
    fun prepareOptionsMenu(menu: Menu) {
        menu.findItem(4)?.isVisible = true
    }

    /** The hosting Pro activity. */
    val proActivity: WolframAlphaProActivity
        get() = requireActivity() as WolframAlphaProActivity

    /** The camera's image (type 0) and the preview's recognised text (type 1) come back as fragment results. */
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        parentFragmentManager.setFragmentResultListener("Camera Child MathOCR Fragment Request Key", this, MathFragmentResultListener(this, 0))
        parentFragmentManager.setFragmentResultListener("MathSelectedImagePreviewFragment Query Input String Request Key", this, MathFragmentResultListener(this, 1))
    }

    /** The picked photo is uploaded and queried as an image; the upload's answer goes to its callback. */
    fun loadImageMatheditor(uri: Uri, initialImage: Boolean, extra: Any?) {
        val context = requireContext()
        val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
        // Kept outside the camera's working directory, which the camera clears as it closes.
        val file = java.io.File(context.filesDir, application.createImageFile(false).name)
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        application.getNetworkManager().uploadImage(file, queryInput, bitmap, initialImage, this, context)
    }
}
