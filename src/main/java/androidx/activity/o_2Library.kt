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

    override fun run() {
        when (taskId) {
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
                // Removal and the empty check run under parent.a, so only one caller can see the
                // set become empty and complete parent.e.
                synchronized(parent.a) {
                    parent.c.remove(taskFactory)
                    if (parent.c.isEmpty()) {
                        // parent.e must still be set when the last entry leaves. A second
                        // completion attempt fails here instead of resolving an already cleared
                        // completer.
                        Objects.requireNonNull(parent.e)
                        parent.e!!.b(null)
                        // e and d are cleared only after completing with null, so a later task
                        // starts with no pending completer.
                        parent.e = null
                        parent.d = null
                    }
                }
            }
            4 -> {
                val attahcer = payload as w0_2
                val f = argument as w1_2
                try {
                    // Waits on the result. Both execution failure and interruption are reported to
                    // the same onError callback, not rethrown.
                    val res = attahcer.c.X
                    f.a(res)
                }catch (e: ExecutionException){
                    f.onError(e)
                }catch (e: InterruptedException){
                    f.onError(e)
                }
            }
            5 -> {
                val surface = payload as z0_2
                val surfaceCreationTrace = argument as String
                try {
                    // Blocks until the termination future finishes. The counter is decremented
                    // only on normal termination.
                    surface.e.get()
                    surface.e(
                        "Surface terminated",
                        z0_2.n.decrementAndGet(),
                        z0_2.m.get()
                    )
                }catch (e: java.lang.Exception){
                    y.c_2.c(
                        "DeferrableSurface",
                        "Unexpected surface termination for $surface\nStack Trace:\n$surfaceCreationTrace"
                    )

                    // Reads the closed flag and use count under surface.a so the message shows a
                    // consistent pair. The exception is still thrown out of run().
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
            7 ->{
                val entry = payload as Map.Entry<*,*>
                val result = argument as r1_2
                (entry.key as w1_2).a(result.a)
            }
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
            10 ->{
                @Suppress("UNCHECKED_CAST")
                val holders = payload as ArrayList<a1_2>
                val holder = argument as a1_2
                // The contains check makes this run at most once per holder, even if the task is
                // posted twice.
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
            12 -> {
                val analyzer = payload as b1.a0_2
                val imageAnalysisAbstractAnalyzer = argument as g1_2
                // Clears h and g only if they still hold this analyzer. If a newer analyzer was
                // set meanwhile, it is left in place.
                if (analyzer.h === imageAnalysisAbstractAnalyzer) {
                    analyzer.h = null
                    analyzer.g = null
                }

                // l is cleared after a() so a repeated run does not call it again.
                if (analyzer.l != null) {
                    analyzer.l!!.a()
                    analyzer.l = null
                }
            }
            16 -> {
                val callbackImpl = payload as d0.o_2
                val image = argument as r0_2
                val networkIoCallback = callbackImpl.h
                k6_2.a()
                // Once g is set, late images are closed here so their buffers are released instead
                // of being processed.
                if (networkIoCallback.g) {
                    Objects.requireNonNull(image).close()
                } else {
                    // Checks, with this message, that c.X is done before the final result is
                    // handed on.
                    a6_2.f("onImageCaptured() must be called before onFinalResult()",
                        networkIoCallback.c.X.isDone)
                    networkIoCallback.a()
                    val imageProcessor: d0.f_2 = networkIoCallback.a
                    // Processing continues on the processor's executor as task 22.
                    imageProcessor.c.execute(o_2(imageProcessor, 22, image))
                }
            }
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
                    // Continues on the processor's executor as task 23. If g is set, the proxy is
                    // neither processed nor closed here.
                    imageProcessor.c.execute(o_2(imageProcessor, 23, imageProxy))
                }
            }
            18 -> {
                val callbackImpl = payload as d0.o_2
                val bitmap = argument as Bitmap
                val networkIoCallback = callbackImpl.h
                k6_2.a()
                // Unlike the other capture paths, the bitmap path skips the done check and the
                // call to a().
                if (!networkIoCallback.g) {
                    val imageProcessor: d0.f_2 = networkIoCallback.a
                    imageProcessor.c.execute(
                        d0.t_2(imageProcessor, bitmap)
                    )
                }
            }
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
            24 -> {
                val task = payload as f.p_2
                val function = argument as Runnable
                Objects.requireNonNull(task)
                // finally makes task.a() run even when function throws, and the exception still
                // propagates.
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
                try {
                    task.run()
                } finally {
                    latch.countDown()
                }
            }
            27 -> {
                val service = payload as JobInfoSchedulerService
                val parameters = argument as JobParameters
                // false tells JobScheduler this job needs no reschedule.
                service.jobFinished(parameters, false)
            }
            28 -> {
                val completer = payload as androidx.concurrent.futures.b_2
                val future = argument as k1.i_2
                // The completer is resolved with null before the future is cancelled with
                // interruption.
                completer.b(null)
                future.cancel(true)
            }
            else -> (payload as a2).onImageReleased(argument as ImageWriter)

        }
    }

    /**
     * The controller argument is not used. This always builds task 10 from the list and the
     * operation.
     */
    constructor(list: ArrayList<a1_2>, operation: a1_2, controller: androidx.fragment.app.j_2) : this(list, 10, operation)
}
