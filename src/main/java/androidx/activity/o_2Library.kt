/*
 * Runs one of many unrelated small jobs picked by taskId, using payload and argument as that job's
 * two inputs; the `when` casts both to the types that branch expects, so a wrong pairing fails
 * with ClassCastException at run time. Several branches only hand work on: ids 16, 17 and 19 each
 * post a new o_2 with id 22, 23 or 21 onto the processor's executor. Branch 22 turns a captured
 * image into a Bitmap, by cropping and rotating or by converting JPEG or YUV_420_888, and posts it
 * to the UI thread. Any id not listed, including 14 and 15, reaches the final branch, which treats
 * payload as an a2 and reports argument as a released ImageWriter.
 */
package androidx.activity



import app.camera.d0_2
import android.app.job.JobParameters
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
import android.media.ImageWriter
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.widget.Toast
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.impl.e0
import androidx.camera.core.impl.f0_2
import androidx.camera.core.impl.g0_2
import androidx.camera.core.impl.n0_2
import androidx.camera.core.impl.q1_2
import androidx.camera.core.impl.r1_2
import androidx.camera.core.impl.w0_2
import androidx.camera.core.impl.w1_2
import androidx.camera.core.impl.z0_2
import androidx.fragment.app.a1_2
import androidx.lifecycle.a0_2
import androidx.lifecycle.z_2
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.mlkit_vision_common.a6_2
import com.google.android.gms.internal.mlkit_vision_common.aa_2
import com.google.android.gms.internal.mlkit_vision_common.c7_2
import com.google.android.gms.internal.mlkit_vision_common.da_2
import com.google.android.gms.internal.mlkit_vision_common.ga_2
import com.google.android.gms.internal.mlkit_vision_common.k6_2
import com.google.android.gms.internal.mlkit_vision_common.z5_2
import com.google.android.gms.internal.mlkit_vision_common.zzii
import com.google.android.gms.internal.mlkit_vision_common.zzio
import com.google.android.gms.internal.mlkit_vision_common.zziv
import com.google.mlkit.common.MlKitException
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.FeedbackFragment
import com.fenvetra.android.alphalibrary.fragment.InputFragment
import com.fenvetra.android.alphalibrary.fragment.InputProviderFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.fragment.FragmentTask
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import app.camera.capture.a2
import app.camera2.g1_2
import app.camera2.j0_2
import app.camera2.r0_2

/**
 * The library tasks of androidx.activity.o_2 (CameraX, ML Kit, fragment special effects, transport
 * scheduling) and its fallback, as they stood in it. Out of the build (out-of-build.txt): they serve
 * library internals that nothing in the app runs.
 */
class o_2Library(val payload: Any?, val taskId: Int, val argument: Any?) :
    Runnable {

    /**
     * Has no state of its own and returns nothing, so each call acts only on payload and argument,
     * and those objects keep whatever effects it has.
     */
    override fun run() {
        when (taskId) {
            // Hands the dialog's input to the activity's input fragment, but only when both are
            // non-null; otherwise the run does nothing.
            13 -> {
                val dialogFragment = payload as InputProviderFragment
                val activity = argument as WolframAlphaActivity
                val input = dialogFragment.input
                if (input != null) {
                    val inputFragment = activity.inputFragment
                    if (inputFragment != null) {
                        inputFragment.applyInput(input)
                    }
                }
            }
            // Reports a capture failure to exactly one of the two callbacks. If d and e are both
            // set, or both null, it throws instead of logging.
            21 -> {
                val dialog = payload as d0.f_2
                val exc = argument as ImageCaptureException
                val callback = dialog.d
                val nativeCallback = dialog.e
                if (callback != null && nativeCallback == null) {
                    Log.e("Wolfram|Alpha", "Photo capture failed: " + exc.message, exc)
                } else if (nativeCallback != null && callback == null) {
                    Log.e("Wolfram|Alpha", "Photo capture failed: " + exc.message, exc)
                } else {
                    throw IllegalStateException("One and only one callback is allowed.")
                }
            }
            // Reached from branch 16. Produces a Bitmap from the captured image, closes the image
            // proxy on both paths, and passes the result to the fragment on the UI thread.
            22 -> {
                val dialog = payload as d0.f_2
                val imageProxy = argument as r0_2
                val callback = dialog.d
                var bitmap: Bitmap? = null
                Objects.requireNonNull(callback)
                Objects.requireNonNull(imageProxy)
                // Crop path: the first plane holds compressed bytes. They are decoded, the crop
                // rect is cut out, and the result is rotated by the image's rotation.
                if (callback!!.fragment.useCropRect) {
                    val clockwiseRotation1 = imageProxy.i().c()
                    val buffer = imageProxy.g()[0].B()
                    // remaining() is read before get() empties the buffer, so the array is exactly
                    // the size of the encoded bytes.
                    val remaining = buffer.remaining()
                    val bytes = ByteArray(remaining)
                    buffer.get(bytes)
                    val src =
                        BitmapFactory.decodeByteArray(bytes, 0, remaining)
                    val cropRect = imageProxy.n()
                    val dstSize = Size(cropRect.width(), cropRect.height())
                    // The target matches the crop rect's size. A 200x100 crop gives a 200x100
                    // ARGB_8888 bitmap that the matrix fills from the source.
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
                    // Drawing through the matrix maps the crop rect onto (0,0)-(width,height) of
                    // the target, so only the cropped area ends up in it.
                    val canvas = Canvas(target)
                    canvas.drawBitmap(
                        src, matrix, Paint()
                    )
                    canvas.save()
                    // The decoded source is recycled once drawn, and only the cropped copy is
                    // kept.
                    src.recycle()
                    bitmap = target
                    val rotationMatrix = Matrix()
                    rotationMatrix.postRotate(
                        clockwiseRotation1.toFloat()
                    )
                    // createBitmap with a rotation matrix sizes the result to the rotated bounds.
                    // A 200x100 crop rotated by 90 comes out 100x200.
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
                    // Non-crop path: options stays null when the proxy has no media Image, and
                    // then bitmap stays null as well.
                    var options: c8.a_2? = null
                    val image = (imageProxy as r0_2).o()
                    if (image != null) {
                        val clockwiseRotationDegrees = imageProxy.i().c()
                        val startRealtimeMs = SystemClock.elapsedRealtime()
                        c8.a_2.a(clockwiseRotationDegrees)
                        // Only JPEG and YUV_420_888 pass; any other format throws
                        // IllegalArgumentException before any conversion.
                        require(
                                !(image.format != ImageFormat.JPEG
                                        && image.format != ImageFormat.YUV_420_888)
                        ) { "Only JPEG and YUV_420_888 are supported now" }
                        val format = image.format
                        val width = image.width
                        val height = image.height
                        var planeBufferSize = 0
                        // For JPEG, planeBufferSize is the byte count of the single plane, which
                        // is later reported in the log event.
                        if (image.format == ImageFormat.JPEG) {
                            planeBufferSize = image.planes[0].buffer.limit()
                            require(image.format == ImageFormat.JPEG) { "Only JPEG is supported now" }
                            require(
                                    !(image.planes == null || image.planes.size != 1)
                            ) { "Unexpected image format, JPEG should have exactly 1 image plane" }
                            val planeBuffer = image.planes[0].buffer
                            // Rewinding before the copy makes the read start at byte 0 even if the
                            // buffer was read before.
                            planeBuffer.rewind()
                            val bytes =
                                ByteArray(planeBuffer.remaining())
                            planeBuffer[bytes]
                            val src = BitmapFactory.decodeByteArray(
                                bytes, 0, bytes.size
                            )
                            // The decoded JPEG is rotated here, so options wraps an already
                            // upright bitmap.
                            val dest = z5_2.a(
                                src, clockwiseRotationDegrees, src.width, src.height
                            )
                            options = c8.a_2(dest)
                        } else if (image.format == ImageFormat.YUV_420_888) {
                            // Each plane is rewound so the YUV data is read from the start when it
                            // is converted later.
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
                            // The logged size is 1.5 times the first plane's limit, as for 4:2:0
                            // data. A 307200-byte Y plane gives 460800.
                            planeBufferSize =
                                image.planes[0].buffer.limit() * 3 / 2
                        }
                        // The logger is built while holding the ga_2 class lock. ga_2.a is created
                        // only on its first use and then reused.
                        val logger = synchronized(ga_2::class.java) {
                            // Bit 1 stands for enableFirelog and bit 2 for firelogEventType; the
                            // builder throws unless the value is 3.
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
                        // The elapsed time runs from just before the format checks to after the
                        // input is wrapped, so it covers decoding and rotation.
                        val elapsedMs = SystemClock.elapsedRealtime() - startRealtimeMs
                        val event = zziv.INPUT_IMAGE_CONSTRUCTION
                        val sdkVersionOverride = logger.e
                        val now = SystemClock.elapsedRealtime()
                        @Suppress("UNCHECKED_CAST")
                        val lastLogTimes = logger.i as HashMap<Any?, Any?>
                        // Logs this event at most once every 30 seconds.
                        if (lastLogTimes[event] == null
                            || now - (lastLogTimes[event] as Long) > TimeUnit.SECONDS.toMillis(30L)) {
                            // Storing the current time for this event restarts the 30-second
                            // window checked above. An event never logged before has no entry and
                            // always passes.
                            lastLogTimes[event] = now
                            val eventBuilder = androidx.camera.core.impl.p_2(1)
                            // Maps the ImageFormat constant to the logged enum, and any format not
                            // listed is logged as UNKNOWN_FORMAT.
                            eventBuilder.a0 = when (format) {
                                -1 -> zzii.BITMAP
                                35 -> zzii.YUV_420_888
                                842094169 -> zzii.YV12
                                16 -> zzii.NV16
                                17 -> zzii.NV21
                                else -> zzii.UNKNOWN_FORMAT
                            }
                            eventBuilder.Z = zzio.ANDROID_MEDIA_IMAGE
                            // Masking clears the sign bit, so each logged number is non-negative;
                            // -1 would become 2147483647.
                            eventBuilder.X = planeBufferSize and 0x7fffffff
                            eventBuilder.c0 = height and 0x7fffffff
                            eventBuilder.b0 = width and 0x7fffffff
                            eventBuilder.Y = elapsedMs and 0x7fffffffffffffffL
                            eventBuilder.d0 = clockwiseRotationDegrees and 0x7fffffff
                            val imageInfo = c7_2(eventBuilder)
                            val holder = a1.d_2(13, false)
                            holder.Z = imageInfo
                            val logEvent = a1.c_2(holder)
                            // The SDK version comes from the override when its d() is true, and
                            // otherwise from logger.g.
                            val sdkVersion = if (sdkVersionOverride.d()) {
                                sdkVersionOverride.c() as String
                            } else {
                                n5.f_2.c.a(logger.g)
                            }
                            // The event is sent on the shared executor, so the capture path does
                            // not wait for logging.
                            com.google.mlkit.common.sdkinternal.a_2.c().execute(c2.k_2(logger, logEvent, sdkVersion))
                        }
                    }
                    // A wrapped bitmap in options.a is rotated directly; otherwise the image data
                    // is converted by options.f.
                    if (options != null) {
                        val source = options.a
                        if (source != null) {
                            bitmap = z5_2.a(source, options.e, options.c, options.d)
                        } else {
                            val imageFormat = options.f
                            // Among formats other than -1, only YUV_420_888 reaches the NV21
                            // conversion below; every other value ends in an exception.
                            if (imageFormat != -1) {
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
                                // The planes come from the media Image held in options.b, and stay
                                // null when options.b is null.
                                val planes = if (options.b == null) {
                                    null
                                } else {
                                    (options.b.X as Image).planes
                                }
                                n5.q_2.c(planes)
                                val planeWidth = options.c
                                val planeHeight = options.d
                                // For a 4x2 image, ySize is 8, each chroma part is 2 and the NV21
                                // array is 12 bytes: Y first, then interleaved V and U.
                                val ySize = planeWidth * planeHeight
                                val uvSize = ySize / 4
                                val nv21Bytes = ByteArray(uvSize + uvSize + ySize)
                                val uBuffer = planes!![1].buffer
                                val vBuffer = planes[2].buffer
                                // The V position and U limit are saved here because the overlap
                                // check below moves them.
                                val vPosition = vBuffer.position()
                                val uLimit = uBuffer.limit()
                                // With V moved forward one byte and U's last byte cut off, equal
                                // contents mean both planes view the same interleaved memory.
                                vBuffer.position(vPosition + 1)
                                uBuffer.limit(uLimit - 1)
                                var vuSize = (ySize + ySize) / 4
                                // The V and U planes share one interleaved buffer when they match shifted by one byte.
                                val interleaved = vBuffer.remaining() == vuSize - 2 && vBuffer.compareTo(uBuffer) == 0
                                // Both buffers are put back before any copy, so the reads below
                                // see the full planes.
                                vBuffer.position(vPosition)
                                uBuffer.limit(uLimit)
                                if (interleaved) {
                                    // Interleaved case, 4x2 example: 8 Y bytes go to 0..7, one V
                                    // byte to 8, then 3 bytes of the shared U/V buffer to 9..11.
                                    planes[0].buffer.get(nv21Bytes, 0, ySize)
                                    val interleavedBuffer = planes[1].buffer
                                    planes[2].buffer.get(nv21Bytes, ySize, 1)
                                    vuSize--
                                    interleavedBuffer.get(nv21Bytes, ySize + 1, vuSize)
                                } else {
                                    // Separate planes are copied one at a time. Y starts at 0 with
                                    // 1, V at ySize and U at ySize+1, each with 2, which gives
                                    // NV21's V-then-U order.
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
                                // YuvImage takes the NV21 bytes with null strides, so rows are
                                // read as tightly packed, width bytes each.
                                val yuvImage =
                                    YuvImage(data, ImageFormat.NV21, width1, height1, null)
                                // Writes JPEG image to a byte array then generates a Bitmap from that
                                // byte array.
                                val imageBytes: ByteArray = try {
                                    // `use` closes the stream after compressing, and the JPEG
                                    // bytes are taken out while it is still open.
                                    ByteArrayOutputStream().use { byteArrayOutputStream ->
                                        yuvImage.compressToJpeg(
                                            Rect(0, 0, width1, height1),  // Image quality. Use maximum value to keep best image quality.
                                            100, byteArrayOutputStream
                                        )
                                        byteArrayOutputStream.toByteArray()
                                    }
                                } catch (e: IOException) {
                                    // A failed close is logged and rethrown as MlKitException, so
                                    // the run ends without posting a bitmap.
                                    Log.w("ImageConvertUtils", "Error closing ByteArrayOutputStream")
                                    throw MlKitException(
                                        "Image conversion error from NV21 format", e
                                    )
                                }
                                // The JPEG is decoded again and then rotated by options.e to its
                                // final orientation.
                                val convertedBitmap =
                                    BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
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
                // The bitmap goes through a Ref holder to FragmentTask kind 2, and it may be null
                // if no conversion took place.
                val bitmapRef = Ref.ObjectRef<Bitmap?>()
                bitmapRef.element = bitmap
                val activity = callback.fragment.j()
                // If fragment.j() returns null, nothing is posted and the bitmap is dropped.
                if (activity != null) {
                    activity.runOnUiThread(
                        FragmentTask(callback.fragment, 2, bitmapRef)
                    )
                }

            }
            // Reached from branch 17. Callback e must be set, and the image proxy is handed
            // unchanged to FragmentTask kind 3 on the UI thread.
            23 -> {
                val dialog = payload as d0.f_2
                val imageProxy = argument as j0_2
                Objects.requireNonNull(
                    dialog.e
                )
                Objects.requireNonNull(
                    imageProxy
                )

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
            0 -> {
                val activity = payload as p_2
                val target = argument as y_2
                activity.c.a(h(target, activity))
            }
            1-> {
                val taskFactory = payload as f0_2
                val value = argument as a0_2
                taskFactory.l().b().h(value)
            }
            2 -> {
                val executor = payload as e0
                val tail = argument as g0_2
                executor.b().e(tail)
            }
            3 -> {
                val parent = payload as n0_2
                val taskFactory = argument as f0_2
                // Removal and the empty check happen under parent.a, so two concurrent removals
                // cannot both see the set become empty.
                synchronized(parent.a) {
                    parent.c.remove(taskFactory)
                    // Only the last removal calls e.b(null) and then clears e and d; removals
                    // before it leave both in place.
                    if (parent.c.isEmpty()) {
                        Objects.requireNonNull(parent.e)
                        parent.e!!.b(null)
                        parent.e = null
                        parent.d = null
                    }
                }
            }
            // Passes attahcer.c.X to f.a. An ExecutionException or InterruptedException goes to
            // f.onError instead, and any other exception propagates.
            4 -> {
                val attahcer = payload as w0_2
                val f = argument as w1_2
                try {
                    val res = attahcer.c.X
                    f.a(res)
                }catch (e: ExecutionException){
                    f.onError(e)
                }catch (e: InterruptedException){
                    f.onError(e)
                }
            }
            // surfaceCreationTrace is only used in the log text if the wait fails.
            5 -> {
                val surface = payload as z0_2
                val surfaceCreationTrace = argument as String
                try {
                    // get() blocks until the surface's future completes. Only then is termination
                    // reported with the decremented n count and m's current value.
                    surface.e.get()
                    surface.e(
                        "Surface terminated",
                        z0_2.n.decrementAndGet(),
                        z0_2.m.get()
                    )
                }catch (e: java.lang.Exception){
                    // On any exception the creation trace is logged before the failure is
                    // rethrown.
                    y.c_2.c(
                        "DeferrableSurface",
                        "Unexpected surface termination for $surface\nStack Trace:\n$surfaceCreationTrace"
                    )

                    // The message reads c and b while holding surface.a, and the thrown
                    // IllegalArgumentException wraps the original exception.
                    synchronized(surface.a){
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                surface,
                                surface.c,
                                surface.b
                            ),e)
                    }
                }

            }
            // Completes trace with the current value, or fails it with IllegalStateException when
            // nothing has been set yet.
            6 ->{
                val callable = payload as a1.d_2
                val trace = argument as androidx.concurrent.futures.b_2
                val result = (callable.X as z_2).d() as r1_2?
                if (result == null) {
                    trace.d(java.lang.IllegalStateException("Observable has not yet been initialized with a value."))
                } else {
                    trace.b(result.a)
                }
            }
            // Delivers the value in result to the w1_2 stored as the entry's key.
            7 ->{
                val entry = payload as Map.Entry<*,*>
                val result = argument as r1_2
                (entry.key as w1_2).a(result.a)
            }
            // Like branch 6, but a missing value is skipped silently instead of reported.
            8 ->{
                val callable = payload as a1.d_2
                val f = argument as w1_2
                val result = (callable.X as z_2).d() as r1_2?
                if (result != null) {
                    f.a(result.a)
                }
            }
            9 ->{
                val eventRecorder = payload as a0.c_2?
                val durationNotifier = argument as k8.d_2
                val photosAggregateRecorder: MutableSet<Any?> = HashSet()
                if (eventRecorder != null) {
                    photosAggregateRecorder.addAll(eventRecorder.a)
                }
                Objects.requireNonNull(durationNotifier.d0 as e1.a_2)
            }
            // Also built by the secondary constructor. The operation runs only while the holder is
            // still in the list.
            10 ->{
                @Suppress("UNCHECKED_CAST")
                val holders = payload as ArrayList<a1_2>
                val holder = argument as a1_2
                // Removing before running means a second run for the same single entry finds
                // nothing and skips the operation.
                if (holders.contains(holder)) {
                    holders.remove(holder)
                    val view = holder.c.B0
                    val operation = holder.a
                    operation.b(view)
                }
            }
            11 -> {
                val controller = payload as androidx.camera.view.c_2
                val listener = argument as g1_2
                controller.c.n0.a(listener)
            }
            // h and g are cleared only when h is that same listener instance (===), while l is
            // disposed and cleared whenever it is set.
            12 -> {
                val analyzer = payload as b1.a0_2
                val imageAnalysisAbstractAnalyzer = argument as g1_2
                if (analyzer.h === imageAnalysisAbstractAnalyzer) {
                    analyzer.h = null
                    analyzer.g = null
                }

                if (analyzer.l != null) {
                    analyzer.l!!.a()
                    analyzer.l = null
                }
            }
            // If g is set the image is only closed. Otherwise the done check runs, a() is called
            // and branch 22 is queued on the processor's executor.
            16 -> {
                val callbackImpl = payload as d0.o_2
                val image = argument as r0_2
                val networkIoCallback = callbackImpl.h
                k6_2.a()
                if (networkIoCallback.g) {
                    Objects.requireNonNull(image).close()
                } else {
                    // a6_2.f is given this message and whether c.X is done.
                    a6_2.f("onImageCaptured() must be called before onFinalResult()",
                        networkIoCallback.c.X.isDone)
                    networkIoCallback.a()
                    val imageProcessor: d0.f_2 = networkIoCallback.a
                    imageProcessor.c.execute(o_2(imageProcessor, 22, image))
                }
            }
            // Same order as branch 16, but it queues branch 23 with the proxy, and when g is set
            // it does nothing.
            17 -> {
                val callbackImpl = payload as d0.o_2
                val imageProxy = argument as j0_2
                val networkIoCallback = callbackImpl.h
                k6_2.a()
                if (!networkIoCallback.g) {
                    a6_2.f("onImageCaptured() must be called before onFinalResult()",
                        networkIoCallback.c.X.isDone)
                    networkIoCallback.a()
                    val imageProcessor: d0.f_2 = networkIoCallback.a
                    imageProcessor.c.execute(o_2(imageProcessor, 23, imageProxy))
                }
            }
            // Unless g is set, the bitmap goes to d0.t_2 on the processor's executor, without the
            // done check or a() that branches 16, 17 and 19 run first.
            18 -> {
                val callbackImpl = payload as d0.o_2
                val bitmap = argument as Bitmap
                val networkIoCallback = callbackImpl.h
                k6_2.a()
                if (!networkIoCallback.g) {
                    val imageProcessor: d0.f_2 = networkIoCallback.a
                    imageProcessor.c.execute(
                        d0.t_2(imageProcessor, bitmap)
                    )
                }
            }
            // Same order as branch 17, but it queues branch 21 with the capture exception.
            19 -> {
                val callbackImpl = payload as d0.o_2
                var exc = argument as ImageCaptureException
                val backgroundProcessor = callbackImpl.h
                k6_2.a()
                if (!backgroundProcessor.g) {
                    a6_2.f("onImageCaptured() must be called before onFinalResult()",
                        backgroundProcessor.c.X.isDone)
                    backgroundProcessor.a()
                    k6_2.a()
                    val imageProcessor: d0.f_2 = backgroundProcessor.a
                    imageProcessor.c.execute(
                        o_2(imageProcessor, 21, exc)
                    )
                }
            }
            20 -> {
                val lifecycle = payload as d0.s_2
                val capture = argument as d0.q_2
                lifecycle.a0.remove(capture)
            }
            // The finally block runs task.a() even when the function throws, and the exception
            // still propagates.
            24 -> {
                val task = payload as f.p_2
                val function = argument as Runnable
                Objects.requireNonNull(task)
                try {
                    function.run()
                } finally {
                    task.a()
                }
            }
            25-> {
                val provider = payload as f0.p_2
                val owner = argument as androidx.lifecycle.w_2
                val observer = androidx.camera.lifecycle.b_2(1, provider)
                provider.k(
                    owner, q1_2(2, observer)
                )
            }
            26 -> {
                val task = payload as k_2
                val latch = argument as CountDownLatch
                // The latch is counted down even if task.run() throws, so a thread waiting on it
                // is released either way.
                try {
                    task.run()
                } finally {
                    latch.countDown()
                }
            }
            // Passing false to jobFinished tells the job scheduler not to reschedule this job.
            27 -> {
                val service = payload as JobInfoSchedulerService
                val parameters = argument as JobParameters
                service.jobFinished(parameters, false)
            }
            // The completer is set to null before the future is cancelled with interruption
            // allowed.
            28 -> {
                val completer = payload as androidx.concurrent.futures.b_2
                val future = argument as k1.i_2
                completer.b(null)
                future.cancel(true)
            }
            else -> (payload as a2).onImageReleased(argument as ImageWriter)

        }
    }

    /**
     * Builds a branch-10 job: the list is the payload and the holder the argument, and the
     * controller is not passed on.
     */
    constructor(list: ArrayList<a1_2>, operation: a1_2, controller: androidx.fragment.app.j_2) : this(list, 10, operation)
}
