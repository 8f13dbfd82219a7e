/*
 * Routes many callback interfaces through one object: the tag c picks the branch each override
 * runs, and X holds the object that branch works on. The overrides cover capture failures (d with
 * failRequest), completer hand-offs (j), event-store maintenance (c), tab labels (a), pinch zoom
 * (f), and the drawer, insets, dialog and fragment-result callbacks. Each override reads X only as
 * the type its branch needs. Both fields are set once at construction and the class keeps no other
 * state, so the overrides may be called in any order and any number of times.
 */
package androidx.camera.core.impl

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView
import androidx.drawerlayout.widget.DrawerLayout
import application.ProApplication
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason
import com.google.android.gms.internal.mlkit_vision_common.k0_2
import com.google.android.gms.internal.mlkit_vision_common.k6_2
import com.google.android.gms.internal.mlkit_vision_common.m7_2
import com.google.android.gms.internal.mlkit_vision_common.w6_2
import com.fenvetra.android.alphalibrary.fragment.ClearDataTask
import com.fenvetra.android.alphalibrary.fragment.HistoryFragment
import com.fenvetra.android.alphalibrary.fragment.RefreshableListFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.fragment.MathInputTabsFragment
import com.fenvetra.android.alphapro.fragment.MathPhotoCaptureFragment
import com.fenvetra.android.alphapro.fragment.MathPhotoInputParentFragment
import com.fenvetra.android.alphapro.fragment.SubscriptionFragment
import com.fenvetra.android.alphapro.fragment.UserTypeTabsFragment
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * The library branches of androidx.camera.core.impl.m0_2 (CameraX capture and surfaces, transport
 * scheduling, ML Kit, drawer and tab callbacks) and the fragment results that nothing registers, as
 * they stood in it. Out of the build (out-of-build.txt): they read library internals that exist
 * nowhere. The history fragment's result (tag 7) stays in m0_2.kt.
 *
 * Bridges many callback interfaces through one class: c selects the behaviour and fixes the
 * runtime type of X, so each branch casts X to the type its tag expects. A wrong tag causes a
 * ClassCastException.
 */
class m0_2Library(
    @JvmField val c: Int,
    @JvmField val X: Any
) : b2.b_2,
    f2.o_2,
    i5.a_2,
    k1_2,
    i7.i_2,
    androidx.fragment.app.s0_2,
    g2.n_2,
    h0.a_2,
    k1.g {
    /**
     * The pipeline argument is not kept: the tag is fixed at 27, so j sends the sequence to
     * submitStillCapture.
     */
    constructor(pipeline: r.z_2, sequence: s0_2) : this(27, sequence)

    /**
     * An image from result.e() goes to the pipeline and returns at once, so the success path never
     * reaches failRequest; a null image or an IllegalStateException fails the pending request
     * instead.
     */
    override fun d(result: l1_2) {
        val imagePipeline = X as r.g1_2
        try {
            val imageProxy = result.e()
            if (imageProxy != null) {
                imagePipeline.n(imageProxy)
                return
            }
            // A null cause here means no image came back and nothing was thrown.
            failRequest(imagePipeline, null)
        } catch (e: IllegalStateException) {
            failRequest(imagePipeline, e)
        }
    }

    /**
     * Acts only when the pipeline has a pending request, and only if the request read again after
     * the error is built still has the same id. An error is therefore never applied to a request
     * that took the first one's place in the meantime.
     */
    private fun failRequest(imagePipeline: r.g1_2, cause: Throwable?) {
        val originalRequest = imagePipeline.b as d0.o_2?
        if (originalRequest != null) {
            val requestId = originalRequest.a
            // The cause may be null when no exception led to the failure.
            val error = ImageCaptureException(2, "Failed to acquire latest image", cause)
            k6_2.a()
            val currentRequest = imagePipeline.b as d0.o_2?
            if (currentRequest != null && currentRequest.a == requestId) {
                val tracker = currentRequest.h
                val request = tracker.a
                k6_2.a()
                if (!tracker.g) {
                    k6_2.a()
                    // Uses up one remaining attempt if any is left; otherwise the error is posted
                    // on the request's executor.
                    val remaining = request.a
                    var retried = false
                    // Example: with 2 attempts left, the count drops to 1 and the request is
                    // handed back to tracker.b. With 0 left, the count stays 0 and the error runs
                    // on request.c instead.
                    if (remaining > 0) {
                        request.a = remaining - 1
                        retried = true
                    }
                    if (!retried) {
                        k6_2.a()
                        request.c.execute(androidx.activity.o_2(request, 21, error))
                    }
                    // Both paths call tracker.a() and report the error to tracker.e; only the
                    // hand-off to tracker.b depends on whether an attempt was used up.
                    tracker.a()
                    tracker.e.d(error)
                    if (retried) {
                        tracker.b.d(request)
                    }
                }
            }
        }
    }

    /**
     * Each branch stores or uses the completer and returns a string that labels the pending
     * future; every tag not listed falls through to waitFor3AResult.
     */
    override fun j(completer: androidx.concurrent.futures.b_2): Any? {
        return when (c) {
            0 -> {
                val repository = X as n0_2
                // The completer is stored inside repository.a's monitor, so code that locks the
                // same object sees a consistent value.
                synchronized(repository.a) {
                    repository.e = completer
                    "CameraRepository-deinit"
                }
            }
            1 -> {
                val holder = X as a1.d_2
                // Completion is left to a task run on w6_2.d()'s executor, not done on the
                // caller's thread; the label carries the uptime in milliseconds at the moment of
                // the call.
                w6_2.d().execute(androidx.activity.o_2(holder, 6, completer))
                "${holder} [fetch@${SystemClock.uptimeMillis()}]"
            }
            5 -> textureViewImpl_waitForNextFrame(X as b1.a0_2, completer)
            21 -> sync(X as n0.n_2, completer)
            22 -> surfaceOutputImpl_createInternalSurfaceFuture(X as n0.p_2, completer)
            25 -> {
                val aePreCapture = X as r.u_2
                // The completer goes to aePreCapture.a.h before the flag on aePreCapture.b is set,
                // so the flag is set only after the hand-off has returned.
                aePreCapture.a.h.e(completer)
                aePreCapture.b.c = true
                "AePreCapture"
            }
            26 -> invokePostCaptureFuture(X as r.w_2, completer)
            27 -> submitStillCapture(X as s0_2, completer)
            else -> waitFor3AResult(X as r.b0_2, completer)
        }
    }

    /**
     * Tags 14 to 16 run the store jobs below. Every other tag takes X as an uploader and returns
     * null after handling each context from its store.
     */
    override fun c(): Any? {
        return when (c) {
            14 -> loadDroppedEvents(X as h5.c_2)
            15 -> cleanUp(X as h5.d_2)
            16 -> clearDroppedEvents(X as g5.i_2)
            else -> {
                val uploader = X as a1.b_2
                // Each transport context from the store query is passed to R on the uploader's Z
                // object, with 1 and false.
                for (transportContext in (uploader.Y as h5.i_2).l(g2.b_2(8)) as Iterable<a5.j_2>) {
                    (uploader.Z as a1.d_2).R(transportContext, 1, false)
                }
                null
            }
        }
    }

    /**
     * Tags 6 and 10 pick their fragments; any other tag treats X as the subscription fragment.
     */
    override fun e(result: Bundle, requestKey: String) {
        when (c) {
            6 -> onFragmentResult(X as RefreshableListFragment, requestKey, result)
            10 -> onFragmentResult(X as MathPhotoCaptureFragment, requestKey, result)
            else -> onFragmentResult(X as SubscriptionFragment, requestKey, result)
        }
    }

    /**
     * Tag 9 labels two math-input tabs, and any other tag labels three user-type tabs. A position
     * past the known ones gets resource id 0. Example: position 1 under tag 9 shows
     * image_analysis_uppercase.
     */
    override fun a(tab: i7.f_2, position: Int) {
        if (c == 9) {
            val noteBookJpsFragment = X as MathInputTabsFragment
            val resourceId = when (position) {
                0 -> R.string.math_input_uppercase
                1 -> R.string.image_analysis_uppercase
                else -> 0
            }
            tab.a(noteBookJpsFragment.app.getText(noteBookJpsFragment.j(), resourceId))
        } else {
            val eupFragment = X as UserTypeTabsFragment
            val resourceId = when (position) {
                0 -> R.string.students
                1 -> R.string.educators
                2 -> R.string.professionals
                else -> 0
            }
            tab.a(eupFragment.app.getText(eupFragment.j(), resourceId))
        }
    }

    /**
     * Only c1.b_2 events act. The method returns with no zoom change when there is no controller,
     * the use cases are not attached, or pinch zoom is off.
     */
    fun f(event: com.google.android.gms.internal.mlkit_vision_common.x_2) {
        val previewView = X as PreviewView
        if (event is c1.b_2) {
            val cameraController = previewView.g0 ?: return

            val detectorZoomState = event.a
            if (!cameraController.j()) {
                y.c_2.g("CameraController", "Use cases not attached to camera.")
                return
            } else if (!cameraController.r) {
                y.c_2.a("CameraController", "Pinch to zoom disabled.")
                return
            }

            y.c_2.a("CameraController", "Pinch to zoom with scale: $detectorZoomState")
            k6_2.a()
            // Without a current zoom state there is nothing to scale from, so no zoom is applied.
            val zoomState = cameraController.u.d() as y.k1_2? ?: return
            val sensitivityModifier = 2.0f
            // The pinch scale's distance from 1 is doubled before it scales the current ratio.
            // Example: ratio 2.0 at scale 1.1 gives 2.0 × 1.2 = 2.4, and at scale 0.9 it gives 2.0
            // × 0.8 = 1.6.
            val spanDelta = zoomState.b() * if (detectorZoomState > 1f) {
                1.0f + sensitivityModifier * (detectorZoomState - 1.0f)
            } else {
                1.0f - sensitivityModifier * (1.0f - detectorZoomState)
            }
            // The result is clamped between zoomState.d() and zoomState.a(). A scale of 0.5 gives
            // 0, which the clamp raises to d().
            val targetZoomRatio = min(max(spanDelta, zoomState.d()), zoomState.a())

            cameraController.l(targetZoomRatio)
        }
    }

    /**
     * drawerLayout.b(view, true) is called only when DrawerLayout.j accepts the view and f(view)
     * is not 2; the return value tells whether that happened.
     */
    override fun b(view: View): Boolean {
        val drawerLayout = X as DrawerLayout
        if (DrawerLayout.j(view) && drawerLayout.f(view) != 2) {
            drawerLayout.b(view, true)
            return true
        }
        return false
    }

    /**
     * The cancel is forwarded to the dialog fragment's a().
     */
    override fun onCancel() {
        val alertDialogFragment = X as androidx.fragment.app.a1_2
        alertDialogFragment.a()
    }

    /**
     * X holds the view's starting bottom padding, and each call sets the padding to that value
     * plus the current inset for mask 519. Repeated calls therefore do not pile up. Example: 16
     * plus an inset of 48 gives 64, and a later inset of 0 restores 16.
     */
    override fun o(view: View, insets: f2.v1_2): f2.v1_2 {
        val initialPadding = X as Int
        val insetPadding = insets.a.f(519).d
        val padding = initialPadding + insetPadding
        view.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            padding
        )
        return insets
    }

    /**
     * Tag 2 delegates to the lifecycle object's l. Otherwise, only an input equal to true starts
     * the post-capture wait, while false, null or anything else returns h0.l_2.Y directly.
     */
    override fun apply(input: Any?): o7.a_2 {
        return when (c) {
            2 -> (X as androidx.camera.lifecycle.b_2).l(input) as o7.a_2
            else -> {
                val capturePipeline = X as r.z_2
                if (input != true) {
                    h0.l_2.Y
                } else {
                    val timeoutNanos = capturePipeline.g
                    val executor: ScheduledExecutorService = capturePipeline.c
                    val cameraControl = capturePipeline.d
                    val resultChecker = g2.b_2(24)
                    // The pipeline timeout is stored in nanoseconds, but g5.h receives
                    // milliseconds: 1_000_000_000 ns becomes 1000 ms.
                    val stillCaptureSequenceDuration = TimeUnit.NANOSECONDS.toMillis(timeoutNanos)
                    val runPostCaptureWithTimeout = r.b0_2(resultChecker)
                    cameraControl.p(runPostCaptureWithTimeout)
                    val removeListener = j8.f_2(cameraControl, 18, runPostCaptureWithTimeout)
                    val callbackExecutor = cameraControl.c
                    val resultFuture = runPostCaptureWithTimeout.b
                    resultFuture.X.a(removeListener, callbackExecutor)
                    m7_2.a(g5.h(resultFuture, executor, stillCaptureSequenceDuration, 2))
                }
            }
        }
    }

    /**
     * Nothing happens when the list fragment has no adapter.
     */
    private fun onFragmentResult(fragment: RefreshableListFragment, requestKey: String, result: Bundle) {
        val adapter = fragment.adapter ?: return
        adapter.c()
    }

    /**
     * The fragment's q0 must be a MathPhotoInputParentFragment, or the cast throws a
     * ClassCastException.
     */
    private fun onFragmentResult(fragment: MathPhotoCaptureFragment, requestKey: String, result: Bundle) {
        (fragment.q0 as MathPhotoInputParentFragment).refresh(true, true)
    }

    /**
     * Runs only with an old product and a non-null j(). The option name from the bundle is mapped
     * to a product id by k0_2.a, and both are passed to the upgrade. A missing option name makes
     * the !! throw a NullPointerException.
     */
    private fun onFragmentResult(fragment: SubscriptionFragment, requestKey: String, result: Bundle) {
        if (fragment.mOldProduct != null && fragment.j() != null) {
            val productIdsKey = "ProBilling Dialog Fragment Option Name"
            val selectedOptionName = result.getString(productIdsKey)

            // Product id of the selected option
            val selectedProduct: String? = selectedOptionName?.let { k0_2.a(it) }

            val activity = fragment.j() as WolframAlphaProActivity
            val oldProduct = fragment.mOldProduct!!
            val billingManager = ProApplication.instance.billingManager
            billingManager.upgradeSubscription(
                activity,
                selectedProduct!!,
                selectedOptionName!!,
                oldProduct
            )
        }
    }

    /**
     * The completer is kept on the pipeline for later completion; the string is only the future's
     * label.
     */
    private fun waitFor3AResult(
        baseCapturePipeline: r.b0_2,
        completer: androidx.concurrent.futures.b_2
    ): Any {
        baseCapturePipeline.a = completer
        return "waitFor3AResult"
    }

    /**
     * The completer is finished with null right after stillCaptureFlow.b.i.c() returns, so the
     * future completes as soon as that call does.
     */
    private fun invokePostCaptureFuture(
        stillCaptureFlow: r.w_2,
        completer: androidx.concurrent.futures.b_2
    ): Any {
        val c = stillCaptureFlow.b
        c.i.c()
        completer.b(null)
        return "invokePostCaptureFuture"
    }

    /**
     * The completer is wrapped in r.y_2 with 0 and passed to the sequence's b; completion depends
     * on what the sequence does with that wrapper.
     */
    private fun submitStillCapture(
        stillCaptureSequence: s0_2,
        completer: androidx.concurrent.futures.b_2
    ): Any {
        stillCaptureSequence.b(r.y_2(completer, 0))
        return "submitStillCapture"
    }

    /**
     * The label includes the adapter's hashCode, so adapters of the same class get different
     * labels unless their hash codes collide.
     */
    private fun sync(
        richCallbackObserverAdapter: n0.n_2,
        completer: androidx.concurrent.futures.b_2
    ): Any {
        val outState = richCallbackObserverAdapter
        outState.p = completer
        return "SettableFuture hashCode: ${outState.hashCode()}"
    }

    private fun textureViewImpl_waitForNextFrame(
        textureViewImpl: b1.a0_2,
        completer: androidx.concurrent.futures.b_2
    ): Any {
        textureViewImpl.k.set(completer)
        return "textureViewImpl_waitForNextFrame"
    }

    private fun surfaceOutputImpl_createInternalSurfaceFuture(
        oldSurfaceOutputImpl: n0.p_2,
        completer: androidx.concurrent.futures.b_2
    ): Any {
        oldSurfaceOutputImpl.h0 = completer
        return "SurfaceOutputImpl close future complete"
    }

    /**
     * The count, the records and the delete share one transaction, so the rows that are counted
     * are the rows that get deleted. The method returns the number of deleted rows.
     */
    private fun cleanUp(metrics: h5.d_2): Int {
        val dbStore = metrics as h5.i_2
        // The cut-off is the store clock minus Z.d. Example: a clock of 10_000 and d of 3_000
        // select rows with timestamp_ms below 7_000.
        val latestBackoffExpiryTimestamp = dbStore.X.b() - dbStore.Z.d
        val db = dbStore.b()
        db.beginTransaction()
        return try {
            val args = arrayOf(latestBackoffExpiryTimestamp.toString())
            // Each transport's count of old rows is recorded with reason MESSAGE_TOO_OLD before
            // the delete removes those rows.
            db.rawQuery(
                "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                args
            ).use { cursor: Cursor ->
                while (cursor.moveToNext()) {
                    val count = cursor.getInt(0)
                    val transportName = cursor.getString(1)
                    dbStore.r(count, Reason.MESSAGE_TOO_OLD, transportName)
                }
            }
            // The same argument array is reused, so the delete and the count use the same cut-off.
            val deletedRows = db.delete(
                "events",
                "timestamp_ms < ?",
                args
            )
            // If anything before this line throws, the transaction is ended without this call and
            // SQLite rolls the changes back.
            db.setTransactionSuccessful()
            deletedRows
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The builder is reset before the query. h5.i_2.v receives both the cursor and the a1_2
     * callback, which shares the store, the count map and the builder, and its result is cast to
     * the metrics type. The whole read runs inside one transaction.
     */
    private fun loadDroppedEvents(eventStore: h5.c_2): d5.a_2 {
        val store = eventStore as h5.i_2
        val builder = a1.b_2(3, false)
        builder.X = null
        builder.Y = ArrayList<Any?>()
        builder.Z = null
        builder.a0 = ""
        val droppedCounts = HashMap<Any?, Any?>()
        val database: SQLiteDatabase = store.b()
        database.beginTransaction()
        return try {
            val metrics = h5.i_2.v(
                database.rawQuery(
                    "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                    arrayOf<String>()
                ),
                a1_2(store, droppedCounts, builder, 6)
            ) as d5.a_2
            database.setTransactionSuccessful()
            metrics
        } finally {
            database.endTransaction()
        }
    }

    /**
     * The delete and the upload-time stamp, taken from the store clock, commit together or not at
     * all; the method always returns null.
     */
    private fun clearDroppedEvents(uploader: g5.i_2): Any? {
        val store = uploader.i as h5.i_2
        val database: SQLiteDatabase = store.b()
        database.beginTransaction()
        try {
            database.compileStatement("DELETE FROM log_event_dropped").execute()
            database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.X.b())
                .execute()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        return null
    }
}
