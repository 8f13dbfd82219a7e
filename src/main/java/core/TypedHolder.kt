/*
 * Keeps one integer type code and one untyped value, and each constructor sets both: device quirk
 * lookups, a BoundedCache, a SharedConnectionPool, a thread pool, a camera device wrapper, a call
 * list or a model initializer array. Every interface method casts value to the kind it expects, so
 * an instance must be used only through the methods that match how it was built, or a
 * ClassCastException follows. create branches on type 4, and onSuccess and onError on 6 and 7,
 * while the other methods act on value alone.
 */
package core

import android.content.Context
import android.hardware.camera2.CameraDevice
import android.media.Image
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk
import androidx.camera.core.impl.f2_2
import androidx.camera.core.impl.g2_2
import androidx.camera.core.impl.p_2
import androidx.camera.core.impl.v0_2
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.o0_2
import androidx.lifecycle.r0_2
import app.camera2.CameraLog
import base.ConnectionState
import base.ImageHandle
import binding.ProAdViewParentBinding
import buffers.ArrayBufferPool
import cache.BoundedCache
import com.bumptech.glide.load.engine.b_2
import com.google.android.gms.internal.mlkit_vision_common.a6_2
import com.google.android.gms.internal.play_billing.z_2
import connection.RoutePlannerFactory
import connpool.ConnectionEvents
import connpool.SharedConnectionPool
import coordinator.ChildLayoutParams
import diskcache.CacheProvider
import encoder.EncoderOutput
import encoding.DataEncoder
import encoding.EncodeOptions
import executors.TaskExecutor
import factories.ObjectFactory
import futures.ResultCallback
import helpers.ContextHolder
import jobs.LoadJob
import levels.LevelResolver
import pending.PendingAction
import pooling.InstancePool
import quirks.DeviceQuirkList
import tasks.TaskScheduler
import threads.NamedThreadFactory
import viewcompat.InsetsListener
import viewcompat.ViewCompatHelper
import viewcompat.WindowInsetsWrapper
import viewmodel.ModelExtras
import viewmodel.ModelInitializer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.Objects
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class TypedHolder : InsetsListener, ObjectFactory, ResultCallback, r0_2, DataEncoder, g2_2 {
    val type: Int
    var value: Any? = null

    constructor(type: Int) {
        this.type = type
        // Type 16 looks up the extra supported surface combinations quirk, 20 creates a
        // BoundedCache with 500L, and any other code, e.g. 3, looks up the small display size
        // quirk; the nullable casts let a missing quirk leave value null.
        when (type) {
            16 -> value = DeviceQuirkList.quirks.d(ExtraSupportedSurfaceCombinationsQuirk::class.java)
                    as ExtraSupportedSurfaceCombinationsQuirk?

            20 -> value = BoundedCache(500L)

            else -> value = DeviceQuirkList.quirks.d(SmallDisplaySizeQuirk::class.java) as SmallDisplaySizeQuirk?
        }
    }

    constructor(
        firstValue: Int,
        secondValue: Int,
        thirdValue: Int,
        fourthValue: Int,
        firstFlag: Boolean,
        secondFlag: Boolean,
        routeState: ConnectionState,
    ) {
        // The type is always 13, and value is a SharedConnectionPool on the shared scheduler with
        // minutes as its time unit, ConnectionEvents.none and a planner factory that carries all
        // seven arguments.
        this.type = 13
        val unit = TimeUnit.MINUTES
        val scheduler = TaskScheduler.shared
        val plannerFactory = RoutePlannerFactory(
            scheduler, firstValue, secondValue, thirdValue, fourthValue, firstFlag, secondFlag, routeState
        )
        val events = ConnectionEvents.none
        value = SharedConnectionPool(scheduler, unit, events, plannerFactory)
    }

    constructor(type: Int, value: Any?) {
        this.type = type
        this.value = value
    }

    /**
     * value stays null and marker is not read.
     */
    constructor(type: Int, marker: Boolean) {
        this.type = type
    }

    constructor(context: Context) {
        this.type = 11
        value = ContextHolder(context, false)
    }

    constructor(quirks: f2_2, type: Int) {
        this.type = type
        // Type 19 reads the torch flash quirk from the given list, which shouldUseFlashModeTorch
        // later casts back; any other type reads the capture session closed quirk.
        when (type) {
            19 -> value = quirks.d(TorchFlashRequiredFor3aUpdateQuirk::class.java) as TorchFlashRequiredFor3aUpdateQuirk?

            else -> value = quirks.d(CaptureSessionOnClosedNotCalledQuirk::class.java)
                    as CaptureSessionOnClosedNotCalledQuirk?
        }
    }

    constructor(callsToExecute: List<*>) {
        this.type = 14
        value = callsToExecute
    }

    constructor(threadFactory: NamedThreadFactory) {
        this.type = 27
        // No core threads and an unbounded maximum, idle threads end after 60 seconds, and the
        // SynchronousQueue holds no tasks, so each task starts a new thread unless one is idle.
        value = ThreadPoolExecutor(
            0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory
        )
    }

    constructor(initializers: Array<ModelInitializer<*>>) {
        this.type = 10
        value = initializers
    }

    override fun create(): Any {
        // Type 4 expects a z_2 and builds an a_2 from its c and d; any other type expects a p_2
        // and builds a LoadJob from three executors in camera.config, one from q, two b_2 values
        // and a pool.
        return when (type) {
            4,
            -> (value as z_2).let { source ->
                com.bumptech.glide.load.engine.a_2(source.c as CacheProvider?, source.d as InstancePool?)
            }

            else
            -> (value as p_2).let { q ->
                LoadJob(
                    camera.config.Y as TaskExecutor?, camera.config.Z as TaskExecutor?, q.a0 as TaskExecutor?, camera.config.X as TaskExecutor?,
                    q.b0 as b_2?, q.c0 as b_2?, q.d0 as InstancePool?
                )
            }
        }
    }

    /**
     * Copies the input stream into the file and returns true only after the output was fully
     * written and closed; an IOException is logged at debug level and gives false, and the input
     * stream is left open for the caller.
     */
    override fun encode(params: Any, file: File, options: EncodeOptions?): Boolean {
        val stream = params as InputStream
        val bufferPool = value as ArrayBufferPool
        var outStream: OutputStream? = null
        var success = false
        // Borrowed from the pool and put back in finally, so it returns to the pool on success and
        // on failure.
        val buffer = bufferPool.get(65536, ByteArray::class.java) as ByteArray

        try {
            outStream = FileOutputStream(file)
            val streamReader = stream
            while (true) {
                // read gives -1 at end of stream; a 100000-byte input could come as 65536 then
                // 34464 bytes, though read may return fewer per call.
                val c = streamReader.read(buffer)
                if (c == -1) break
                outStream.write(buffer, 0, c)
            }
            // success is set only after this close, so a failure while flushing or closing still
            // yields false.
            outStream.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // Covers the path where writing threw before the close above; after a successful close
            // a second close has no effect.
            if (outStream != null) {
                try {
                    outStream.close()
                } catch (e: IOException) {
                    // Do nothing.
                }
            }
            bufferPool.put(buffer)
        }

        return success
    }

    /**
     * Scans the initializer array for entries whose modelClass equals the requested class and
     * builds each match with extras; with duplicate entries the last match's result is kept.
     */
    override fun <T : o0_2> t(
        modelClass: Class<T>,
        extras: ModelExtras,
    ): T {

        var result: o0_2? = null
        for (factory in value as Array<ModelInitializer<*>>) {
            val thisClass = factory.modelClass
            if (thisClass.equals(modelClass)) {
                val r = factory.factoryFunction.build(extras)
                result = r as? o0_2
            }
        }

        // Thrown when no entry matches or the last matching factory built something that is not an
        // o0_2.
        if (result == null) {
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }
        return result as T
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {

        val insetsImpl = insets.impl
        val layout = value as CoordinatorLayout
        // Work is done only when the insets differ from those stored in m0; otherwise the same
        // insets are returned without a new layout pass.
        if (!Objects.equals(layout.m0, insets)) {
            layout.m0 = insets
            val hasInsets = insets.topInset() > 0
            layout.n0 = hasInsets
            // The layout skips drawing only with no top inset and no background, e.g. a top inset
            // of 24 sets n0 and keeps drawing on.
            layout.setWillNotDraw(!hasInsets && layout.background == null)

            if (!insetsImpl.isConsumed()) {
                val childCount = layout.childCount
                for (i in 0 until childCount) {
                    val child = layout.getChildAt(i)
                    val viewMap = ViewCompatHelper.viewMap
                    if (child.fitsSystemWindows &&
                        (child.layoutParams as ChildLayoutParams).behavior != null &&
                        insetsImpl.isConsumed()
                    ) {
                        break
                    }
                }
            }
            layout.requestLayout()
        }

        return insets
    }

    // Stores the binding, runs the queued actions and clears them.
    fun release(binding: ProAdViewParentBinding) {
        val state = value as androidx.camera.lifecycle.d_2
        // The binding is stored before the queued actions run, so it is already in place when each
        // executes.
        state.a = binding
        val iterator = (state.c as LinkedList<*>).iterator()
        while (iterator.hasNext()) {
            (iterator.next() as PendingAction).execute()
        }
        (state.c as LinkedList<*>).clear()
        state.b = null
    }

    override fun onSuccess(result: Any?) {
        when (type) {
            6,
            -> {
                val buffers = result as List<*>?
                CameraLog.debug("Recorder", "Encodings end successfully.")
                throw AssertionError("Attempted to finalize in-progress recording, but no recording is in progress.")
            }

            // Type 7 and all other types only cast the result and return; the nullable casts
            // accept null.
            7 -> {
                val output = result as EncoderOutput?
                return
            }

            else -> {
                val ignored = result as Void?
                return
            }
        }
    }

    override fun onError(throwable: Throwable) {
        when (type) {
            6,
            -> {
                val recorder = value as androidx.camera.video.d_2
                a6_2.f("In-progress recording shouldn't be null", false)
                throw NullPointerException()
            }

            7,
            -> {
                // Type 7 logs the failure and calls b on its g value; any other type closes the
                // ImageHandle held in value.
                CameraLog.warn("VideoEncoderSession", "VideoEncoder configuration failed.", throwable)

                (value as androidx.camera.video.g).b()
            }
            else
            -> (value as ImageHandle).close()
        }
    }

    fun shouldUseFlashModeTorch(): Boolean {
        val quirk: TorchFlashRequiredFor3aUpdateQuirk? =
            value as TorchFlashRequiredFor3aUpdateQuirk?
        var shouldUseFlashModeTorch = false
        // Without the quirk the answer is false; with it, the answer is true unless SDK is 28 or
        // higher and LevelResolver maps quirk.a and 5 to 5, e.g. SDK 27 always gives true.
        if (quirk != null) {
            shouldUseFlashModeTorch = ((Build.VERSION.SDK_INT >= 28) &&
                LevelResolver.resolve(quirk.a, 5) == 5).not()
        }

        CameraLog.debug(
            "UseFlashModeTorchFor3aUpdate", "shouldUseFlashModeTorch: $shouldUseFlashModeTorch"
        )
        return shouldUseFlashModeTorch
    }

    constructor(
        device: CameraDevice,
        handler: Handler,
    ) {
        this.type = 1
        // On SDK 28 and up the device is wrapped in SignUpFragment with null, and requireNonNull
        // throws there for a null device; older versions wrap it with the handler in
        // CameraDeviceCompatBase.
        if (Build.VERSION.SDK_INT >= 28) {
            value = SignUpFragment(
                Objects.requireNonNull(device),
                null,
            )
        } else {
            value = CameraDeviceCompatBase(
                device,
                HandlerWrapper(handler),
            )
        }
    }

    override fun s(): v0_2? {
        // The nullable cast passes a null value through as null.
        return value as v0_2?
    }

    /**
     * These three getters read the Image.Plane held in value, so they work only on an instance
     * built with a plane.
     */
    fun getPixelStride2(): Int {
        return (value as Image.Plane).pixelStride
    }

    fun getRowStride2(): Int {
        return (value as Image.Plane).rowStride
    }

    fun getBuffer2(): ByteBuffer {
        return (value as Image.Plane).buffer
    }
}
