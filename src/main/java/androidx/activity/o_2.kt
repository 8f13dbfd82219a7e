package androidx.activity

import app.camera.AdapterHolder
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.YuvImage
import android.media.Image
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.widget.Toast
import androidx.camera.core.ImageCaptureException
import com.google.android.gms.internal.mlkit_vision_common.aa_2
import com.google.android.gms.internal.mlkit_vision_common.c7_2
import com.google.android.gms.internal.mlkit_vision_common.da_2
import com.google.android.gms.internal.mlkit_vision_common.ga_2
import com.google.android.gms.internal.mlkit_vision_common.z5_2
import com.google.android.gms.internal.mlkit_vision_common.zzii
import com.google.android.gms.internal.mlkit_vision_common.zzio
import com.google.android.gms.internal.mlkit_vision_common.zziv
import com.google.mlkit.common.MlKitException
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.FeedbackFragment
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment
import com.fenvetra.android.alphalibrary.fragment.InputProviderFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.fragment.FragmentTask
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Objects
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import app.camera2.j0_2
import app.camera2.r0_2

/**
 * Runs one of the app's small tasks, selected by [taskId], on [payload] and [argument]: 13 hands
 * a dialog's input to the input fragment, 14 reports the feedback send, 15 puts text into the
 * query input, 21 to 23 finish a photo capture. The library tasks that shared this class are in
 * o_2Library.kt (out of the build).
 */
class o_2(val payload: Any?, val taskId: Int, val argument: Any?) :
    Runnable {

    /**
     * Dispatches on taskId, and each branch casts payload and argument to the types that branch
     * expects. A mismatched pair fails with a ClassCastException, or a NullPointerException when a
     * null reaches a non-null cast.
     */
    override fun run() {
        when (taskId) {
            13 -> {
                val dialogFragment = payload as InputProviderFragment
                val activity = argument as WolframAlphaActivity
                val input = dialogFragment.input
                // Input is applied only when both the dialog's input and the activity's input
                // fragment exist. Otherwise it is dropped silently.
                if (input != null) {
                    val inputFragment = activity.inputFragment
                    if (inputFragment != null) {
                        inputFragment.applyInput(input)
                    }
                }
            }
            14 -> {
                val holder = payload as AdapterHolder
                val answer = argument as String
                val fragment = holder.content as FeedbackFragment
                val progressDialog = fragment.pdf
                if (progressDialog != null) {
                    // The progress dialog is dismissed before either outcome, so it never stays
                    // open after an error.
                    progressDialog.dismissAllowingStateLoss()
                }
                val activity = fragment.getActivity()
                if (activity != null) {
                    // An empty answer from the server is treated as a failed send and shows the
                    // error path.
                    if (answer.isEmpty()) {
                        WolframAlphaActivity.showError(fragment.app.getCurrentResult(), false, activity)
                    } else {
                        Toast.makeText(
                            activity,
                            R.string.feedback_success_message,
                            Toast.LENGTH_SHORT
                        ).show()
                        // onFeedbackSent is skipped for an activity that is finishing or
                        // destroyed, though the toast is still shown.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            (activity as WolframAlphaActivity).onFeedbackSent(true)
                        }
                    }
                }
            }
            15 -> {
                val fragment = payload as WolframAlphaFragment
                val extractedText = argument as String
                fragment.queryInput.setText(extractedText)
                // Moves the cursor to the end of the text that was just set.
                fragment.queryInput.setSelection(fragment.queryInput.text.length)
            }
            21 -> {
                val dialog = payload as d0.f_2
                val exc = argument as ImageCaptureException
                val callback = dialog.d
                val nativeCallback = dialog.e
                // Exactly one of d and e may be set. Both or neither throws, even though the
                // failure would otherwise only be logged.
                if (callback != null && nativeCallback == null) {
                    Log.e("Wolfram|Alpha", "Photo capture failed: " + exc.message, exc)
                } else if (nativeCallback != null && callback == null) {
                    Log.e("Wolfram|Alpha", "Photo capture failed: " + exc.message, exc)
                } else {
                    throw IllegalStateException("One and only one callback is allowed.")
                }
            }
            22 -> {
                val dialog = payload as d0.f_2
                val imageProxy = argument as r0_2
                val callback = dialog.d
                var bitmap: Bitmap? = null
                Objects.requireNonNull(callback)
                Objects.requireNonNull(imageProxy)
                // Crop path: decode the JPEG in plane 0, copy the crop rect into a bitmap of crop
                // size, then rotate.
                if (callback!!.fragment.useCropRect) {
                    val clockwiseRotation1 = imageProxy.i().c()
                    val buffer = imageProxy.g()[0].B()
                    val remaining = buffer.remaining()
                    val bytes = ByteArray(remaining)
                    buffer.get(bytes)
                    val src =
                        BitmapFactory.decodeByteArray(bytes, 0, remaining)
                    val cropRect = imageProxy.n()
                    val dstSize = Size(cropRect.width(), cropRect.height())
                    // For example, a 640x480 crop rect gives a 640x480 ARGB_8888 target before
                    // rotation.
                    val target = Bitmap.createBitmap(
                        dstSize.width, dstSize.height, Bitmap.Config.ARGB_8888
                    )
                    // Compute the crop rect in the source image's coordinates.
                    val cropRectRotated = RectF(cropRect)

                    // Transform the source image to the output format.
                    val matrix = f0.r_2.a(
                        cropRectRotated,
                        RectF(
                            0f,
                            0f,
                            cropRect.width().toFloat(),
                            cropRect.height().toFloat()
                        ), 0,  // No rotation applied
                        false
                    )
                    val canvas = Canvas(target)
                    canvas.drawBitmap(
                        src, matrix, Paint()
                    )
                    canvas.save()
                    // The decoded source is no longer needed once drawn, so its memory is released
                    // early.
                    src.recycle()
                    bitmap = target
                    val rotationMatrix = Matrix()
                    rotationMatrix.postRotate(
                        clockwiseRotation1.toFloat()
                    )
                    // Applies the clockwise rotation with filtering. A 90 degree turn of a 640x480
                    // bitmap gives 480x640.
                    bitmap = Bitmap.createBitmap(
                        bitmap!!,
                        0,
                        0,
                        bitmap!!.width,
                        bitmap!!.height,
                        rotationMatrix,
                        true
                    )
                    (imageProxy as r0_2).close()
                } else {
                    var options: c8.a_2? = null
                    val image = (imageProxy as r0_2).o()
                    if (image != null) {
                        val clockwiseRotationDegrees = imageProxy.i().c()
                        val startRealtimeMs = SystemClock.elapsedRealtime()
                        c8.a_2.a(clockwiseRotationDegrees)
                        // Any image format other than JPEG or YUV_420_888 is rejected with
                        // IllegalArgumentException before any buffer is read.
                        require(
                                !(image.format != ImageFormat.JPEG
                                        && image.format != ImageFormat.YUV_420_888)
                        ) { "Only JPEG and YUV_420_888 are supported now" }
                        val format = image.format
                        val width = image.width
                        val height = image.height
                        var planeBufferSize = 0
                        if (image.format == ImageFormat.JPEG) {
                            planeBufferSize = image.planes[0].buffer.limit()
                            require(image.format == ImageFormat.JPEG) { "Only JPEG is supported now" }
                            require(
                                    !(image.planes == null || image.planes.size != 1)
                            ) { "Unexpected image format, JPEG should have exactly 1 image plane" }
                            val planeBuffer = image.planes[0].buffer
                            // Rewind so the full plane is read even if an earlier consumer
                            // advanced the position.
                            planeBuffer.rewind()
                            val bytes =
                                ByteArray(planeBuffer.remaining())
                            planeBuffer[bytes]
                            val src = BitmapFactory.decodeByteArray(
                                bytes, 0, bytes.size
                            )
                            val dest = z5_2.a(
                                src, clockwiseRotationDegrees, src.width, src.height
                            )
                            options = c8.a_2(dest)
                        } else if (image.format == ImageFormat.YUV_420_888) {
                            // All YUV planes are rewound so the conversion below reads each from
                            // its start.
                            for (plane in image.planes) {
                                if (plane.buffer != null) {
                                    plane.buffer.rewind()
                                }
                            }
                            options = c8.a_2(
                                    image,
                                    image.width,
                                    image.height,
                                    clockwiseRotationDegrees
                            )
                            // Estimates YUV_420_888 size as 1.5 times the Y plane. A 307200-byte Y
                            // plane gives 460800.
                            planeBufferSize =
                                image.planes[0].buffer.limit() * 3 / 2
                        }
                        val logger = synchronized(ga_2::class.java) {
                            val setFlags = (1 or 2).toByte()
                            if (setFlags.toInt() != 3) {
                                val missing = StringBuilder()
                                if ((setFlags.toInt() and 1) == 0) {
                                    missing.append(" enableFirelog")
                                }
                                if ((setFlags.toInt() and 2) == 0) {
                                    missing.append(" firelogEventType")
                                }
                                throw IllegalStateException("Missing required properties:" + missing.toString())
                            }
                            val loggerOptions = aa_2()
                            synchronized(ga_2::class.java) {
                                if (ga_2.a == null) {
                                    ga_2.a = com.google.android.gms.internal.mlkit_common.i_2(1)
                                }
                                ga_2.a.l(loggerOptions) as da_2
                            }
                        }
                        val elapsedMs = SystemClock.elapsedRealtime() - startRealtimeMs
                        val event = zziv.INPUT_IMAGE_CONSTRUCTION
                        val sdkVersionOverride = logger.e
                        val now = SystemClock.elapsedRealtime()
                        @Suppress("UNCHECKED_CAST")
                        val lastLogTimes = logger.i as HashMap<Any?, Any?>
                        // Logs this event at most once every 30 seconds.
                        if (lastLogTimes[event] == null
                            || now - (lastLogTimes[event] as Long) > TimeUnit.SECONDS.toMillis(30L)) {
                            lastLogTimes[event] = now
                            val eventBuilder = androidx.camera.core.impl.p_2(1)
                            // Maps ImageFormat codes to logging enum values. Unlisted formats are
                            // logged as UNKNOWN_FORMAT.
                            eventBuilder.a0 = when (format) {
                                -1 -> zzii.BITMAP
                                35 -> zzii.YUV_420_888
                                842094169 -> zzii.YV12
                                16 -> zzii.NV16
                                17 -> zzii.NV21
                                else -> zzii.UNKNOWN_FORMAT
                            }
                            eventBuilder.Z = zzio.ANDROID_MEDIA_IMAGE
                            // Masking keeps every logged size, dimension and duration
                            // non-negative.
                            eventBuilder.X = planeBufferSize and 0x7fffffff
                            eventBuilder.c0 = height and 0x7fffffff
                            eventBuilder.b0 = width and 0x7fffffff
                            eventBuilder.Y = elapsedMs and 0x7fffffffffffffffL
                            eventBuilder.d0 = clockwiseRotationDegrees and 0x7fffffff
                            val imageInfo = c7_2(eventBuilder)
                            val holder = a1.d_2(13, false)
                            holder.Z = imageInfo
                            val logEvent = a1.c_2(holder)
                            val sdkVersion = if (sdkVersionOverride.d()) {
                                sdkVersionOverride.c() as String
                            } else {
                                n5.f_2.c.a(logger.g)
                            }
                            // The log event is sent on the ML Kit executor so logging does not
                            // block image processing.
                            com.google.mlkit.common.sdkinternal.a_2.c().execute(c2.k_2(logger, logEvent, sdkVersion))
                        }
                    }
                    if (options != null) {
                        val source = options.a
                        if (source != null) {
                            // A bitmap source only needs rotating and sizing. No YUV conversion is
                            // done.
                            bitmap = z5_2.a(source, options.e, options.c, options.d)
                        } else {
                            val imageFormat = options.f
                            if (imageFormat != -1) {
                                // NV21 and YV12 inputs without a bitmap end in an exception here.
                                // Only YUV_420_888 is converted.
                                if (imageFormat == ImageFormat.NV21) {
                                    n5.q_2.c(null)
                                    throw NullPointerException()
                                }
                                if (imageFormat != ImageFormat.YUV_420_888) {
                                    if (imageFormat != ImageFormat.YV12) {
                                        throw MlKitException()
                                    }
                                    n5.q_2.c(null)
                                    throw NullPointerException()
                                }
                                val planes = if (options.b == null) {
                                    null
                                } else {
                                    (options.b.X as Image).planes
                                }
                                n5.q_2.c(planes)
                                val planeWidth = options.c
                                val planeHeight = options.d
                                // NV21 holds a full Y plane and then interleaved V/U at a quarter
                                // size each. For 640x480: ySize 307200, uvSize 76800, total 460800
                                // bytes.
                                val ySize = planeWidth * planeHeight
                                val uvSize = ySize / 4
                                val nv21Bytes = ByteArray(uvSize + uvSize + ySize)
                                val uBuffer = planes!![1].buffer
                                val vBuffer = planes[2].buffer
                                val vPosition = vBuffer.position()
                                val uLimit = uBuffer.limit()
                                // Shifts V forward by one and trims U by one, so equal contents
                                // mean V and U are one interleaved buffer offset by a byte.
                                vBuffer.position(vPosition + 1)
                                uBuffer.limit(uLimit - 1)
                                var vuSize = (ySize + ySize) / 4
                                // The V and U planes share one interleaved buffer when they match shifted by one byte.
                                val interleaved = vBuffer.remaining() == vuSize - 2 && vBuffer.compareTo(uBuffer) == 0
                                // Position and limit are restored before any copy, so the check
                                // leaves both buffers unchanged.
                                vBuffer.position(vPosition)
                                uBuffer.limit(uLimit)
                                if (interleaved) {
                                    // Fast path: copy Y, then the first V byte, then the remaining
                                    // interleaved bytes straight from the U buffer starting at
                                    // ySize + 1.
                                    planes[0].buffer.get(nv21Bytes, 0, ySize)
                                    val interleavedBuffer = planes[1].buffer
                                    planes[2].buffer.get(nv21Bytes, ySize, 1)
                                    vuSize--
                                    interleavedBuffer.get(nv21Bytes, ySize + 1, vuSize)
                                } else {
                                    // Slow path: copy each plane separately. V goes to even
                                    // offsets from ySize and U to odd offsets from ySize + 1, with
                                    // stride 2 to match the NV21 order.
                                    z5_2.b(planes[0], planeWidth, planeHeight, nv21Bytes, 0, 1)
                                    z5_2.b(planes[1], planeWidth, planeHeight, nv21Bytes, ySize + 1, 2)
                                    z5_2.b(planes[2], planeWidth, planeHeight, nv21Bytes, ySize, 2)
                                }
                                val byteBuffer = ByteBuffer.wrap(nv21Bytes)
                                val width1 = options.c
                                val height1 = options.d
                                val clockwiseRotation = options.e
                                val data: ByteArray?
                                if (byteBuffer.hasArray() && byteBuffer.arrayOffset() == 0) {
                                    data = byteBuffer.array()
                                } else {
                                    // Makes sure the bounds of the ByteBuffer are correct even if
                                    // it has a non-zero position.
                                    byteBuffer.rewind()
                                    data = ByteArray(byteBuffer.limit())
                                    byteBuffer[data, 0, data.size]
                                }
                                val yuvImage =
                                    YuvImage(data, ImageFormat.NV21, width1, height1, null)
                                // Writes JPEG image to a byte array then generates a Bitmap from that
                                // byte array.
                                val imageBytes: ByteArray = try {
                                    // use closes the stream. An IOException is rethrown as
                                    // MlKitException, so no partial JPEG is decoded.
                                    ByteArrayOutputStream().use { byteArrayOutputStream ->
                                        yuvImage.compressToJpeg(
                                            Rect(0, 0, width1, height1),  // Image quality. Use maximum value to keep best image quality.
                                            100, byteArrayOutputStream
                                        )
                                        byteArrayOutputStream.toByteArray()
                                    }
                                } catch (e: IOException) {
                                    Log.w("ImageConvertUtils", "Error closing ByteArrayOutputStream")
                                    throw MlKitException(
                                        "Image conversion error from NV21 format", e
                                    )
                                }
                                val convertedBitmap =
                                    BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                                // Rotation is applied after the JPEG round trip, because YuvImage
                                // takes no rotation.
                                bitmap = z5_2.a(
                                    convertedBitmap,
                                    clockwiseRotation,
                                    convertedBitmap.width,
                                    convertedBitmap.height
                                )
                            } else {
                                val rgbBitmap = options.a
                                n5.q_2.c(rgbBitmap)
                                bitmap = z5_2.a(rgbBitmap, options.e, options.c, options.d)
                            }
                        }
                    }
                    (imageProxy as r0_2).close()
                }
                // The bitmap is handed to the UI thread through a holder. If the fragment has no
                // activity, the result is dropped.
                val bitmapRef = Ref.ObjectRef<Bitmap?>()
                bitmapRef.element = bitmap
                val activity = callback.fragment.j()
                if (activity != null) {
                    activity.runOnUiThread(
                        FragmentTask(callback.fragment, 2, bitmapRef)
                    )
                }

            }
            23 -> {
                val dialog = payload as d0.f_2
                val imageProxy = argument as j0_2
                Objects.requireNonNull(
                    dialog.e
                )
                Objects.requireNonNull(
                    imageProxy
                )

                // e must be set for this path. A missing callback fails with NullPointerException
                // before any UI work.
                val callback = dialog.e
                Objects.requireNonNull(callback)

                val fragment = callback!!.fragment
                val activity = fragment.j()
                if (activity != null) {
                    activity.runOnUiThread(
                        FragmentTask(fragment, 3, imageProxy)
                    )
                }
            }
        }
    }
}
