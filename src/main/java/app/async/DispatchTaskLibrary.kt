/*
 * Runs one deferred action, chosen by opCode, on observer with payload, so one Runnable class can
 * be posted to any executor for many jobs. Each branch casts both fields to the types its op
 * needs, and a mismatched pair throws ClassCastException only when run is called. The ops cover
 * preview and video surface set-up on the GL executor, output surface registration, callback and
 * request removal, capture-result matching, camera-list refresh, recorder state changes, and
 * forwarding to an executor, a typeface callback or a Glide manager target. The fields are fixed
 * at construction, so every call to run repeats the same action.
 */
package app.async

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageWriter
import android.util.ArrayMap
import android.util.Log
import android.view.Surface
import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat
import androidx.camera.core.impl.h2_2
import androidx.camera.core.impl.i2_2
import androidx.camera.core.impl.k1_2
import androidx.camera.core.impl.k2_2
import androidx.camera.core.impl.n2_2
import androidx.camera.core.impl.s_2
import androidx.camera.core.impl.v2_2
import androidx.camera.core.impl.z0_2
import androidx.camera.video.VideoOutput.SourceState
import androidx.fragment.app.strictmode.Violation
import com.google.android.gms.internal.mlkit_vision_common.s8_2
import com.fenvetra.alpha.WABanner
import com.fenvetra.alpha.WAPod
import com.fenvetra.android.alphalibrary.view.QueryInputView
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import processing.SurfaceOutputImpl
import app.camera.capture.CaptureRequestTracker
import app.camera.capture.CaptureResultMatcher
import app.camera.capture.CameraCaptureCallbacks
import app.camera.capture.CameraPresenceTask
import app.camera.capture.ThreeAResultHolder
import app.camera.capture.UseCaseBinder
import core.CameraIdProvider
import media.MediaSource
import app.camera2.CameraIdentifier
import app.camera2.CameraLog
import app.camera2.ImageWriterHolder
import camera.SurfaceOutputEvent
import app.camera2.SurfaceRequestInfo
import history.HistoryStore
import dualsurface.VideoSurfaceSession
import dualsurface.VideoSurfaceCallback
import processing.FrameListener
import processing.PreviewSession
import processing.SurfaceTextureCallback
import callbacks.IndexedCallback
import gl.GlUtil
import util.ValueConsumer
import events.EventDispatcher
import eventdata.Event
import fonts.TypefaceCallback
import collect.CollectionFormat
import collect.ListFactory

/**
 * The library ops 4 to 28 and the fallback of DispatchTask, as they stood in it. Out of the build
 * (out-of-build.txt): they serve camera, video and Glide internals that nothing in the app runs.
 */
class DispatchTaskLibrary(@JvmField val observer: Any?, @JvmField val opCode: Int, @JvmField val payload: Any?) : Runnable {
    override fun run() {
        when (opCode) {
            // The listener is appended with no duplicate check in this branch.
            4 -> {
                val thiz = observer as PreviewSession
                val listener = payload as FrameListener
                thiz.frameListeners.add(listener)
            }

            // The output's surface is requested with an IndexedCallback tagged 1, registered with
            // the holder, and then recorded under its output in surfaces.
            5 -> {
                val thiz = observer as PreviewSession
                val output = payload as SurfaceOutputImpl
                val surface = output.getSurface(
                    thiz.glExecutor,
                    IndexedCallback(thiz, 1, output)
                )
                thiz.holder.registerOutputSurface(surface)
                thiz.surfaces[output] = surface
            }

            // The frame count rises once per surface request handled here, not once per drawn
            // frame.
            6 -> {
                val thiz = observer as PreviewSession
                val request = payload as SurfaceRequestInfo

                thiz.frameCount++

                val holder = thiz.holder
                val texture = holder.surfaceTexture
                val targetTexture = holder.textureId

                // Both GlUtil checks run before any SurfaceTexture is created, so a failed check
                // throws before the holder's texture id is used.
                GlUtil.checkInitialized(texture, true)
                GlUtil.checkGlThread(holder.context)

                val surfaceTexture = SurfaceTexture(targetTexture)
                surfaceTexture.setDefaultBufferSize(request.size.width, request.size.height)

                val surface = Surface(surfaceTexture)

                // The request is configured before it is attached. The attach callback receives
                // the texture and surface so it can own them once the request lets them go.
                request.configure(
                    thiz.glExecutor,
                    androidx.fragment.app.d_2(
                        thiz,
                        8,
                        request
                    )
                )

                request.attach(
                    surface,
                    thiz.glExecutor,
                    SurfaceTextureCallback(
                        thiz,
                        request,
                        surfaceTexture,
                        surface
                    )
                )

                // The frame listener is set last, after the request has the surface, and is driven
                // through thiz.handler.
                surfaceTexture.setOnFrameAvailableListener(thiz, thiz.handler)
            }

            // The consumer is read from the reference when the task runs, not when it was built. A
            // null value in the reference makes the cast throw.
            7 -> {
                val output = observer as SurfaceOutputImpl
                val ref = payload as AtomicReference<*>
                val uncheckedCast = ref.get()
                val consumer = uncheckedCast as ValueConsumer<SurfaceOutputEvent>
                consumer.accept(SurfaceOutputEvent(output))
            }

            // Unlike op 6, this path does not call configure; it attaches only.
            8 -> {
                val thiz = observer as VideoSurfaceSession
                val request = payload as SurfaceRequestInfo

                thiz.frameCount++

                val config = thiz.config

                val isCropped = request.isCropped
                val size = request.size

                val texture = config.surfaceTexture
                // Example: a cropped request binds the new texture to mirroredTextureId and is
                // stored as mirroredTexture; an uncropped one uses normalTextureId.
                val targetId = if (isCropped) config.mirroredTextureId else config.normalTextureId

                GlUtil.checkInitialized(texture, true)
                GlUtil.checkGlThread(config.context)

                val newTexture = SurfaceTexture(targetId)
                newTexture.setDefaultBufferSize(size.width, size.height)

                val surface = Surface(newTexture)

                request.attach(
                    surface,
                    thiz.glExecutor,
                    VideoSurfaceCallback(
                        thiz,
                        newTexture,
                        surface,
                    )
                )

                // Only the normal texture gets the frame listener, so frame-available calls come
                // from it alone.
                if (isCropped) {
                    thiz.mirroredTexture = newTexture
                } else {
                    thiz.normalTexture = newTexture
                    newTexture.setOnFrameAvailableListener(thiz, thiz.handler)
                }
            }

            // Works like op 5 but uses callback tag 2 and registers with the session config.
            9 -> {
                val thiz = observer as VideoSurfaceSession
                val output = payload as SurfaceOutputImpl
                val surface = output.getSurface(
                    thiz.glExecutor,
                    IndexedCallback(thiz, 2, output)
                )
                val haHolder = thiz.config
                haHolder.registerOutputSurface(surface)
                thiz.surfaces[output] = surface
            }

            10 -> {
                val thiz = observer as EventDispatcher
                val event = payload as Event
                thiz.dispatch(event)
            }

            // The use case is removed from both the callback set and the executor map, so neither
            // one keeps it.
            11 -> {
                val binder = observer as UseCaseBinder
                val use = payload as s_2
                val lifecycleRegistry = binder.lifecycleRegistry

                (lifecycleRegistry.callbacks as HashSet<Any?>).remove(use)
                (lifecycleRegistry.callbackExecutors as ArrayMap<Any?, Any?>).remove(use)
            }

            // Matching requests are collected first and removed afterwards, so the HashSet is not
            // changed while its iterator is live, which would throw
            // ConcurrentModificationException.
            12 -> {
                val tracker = observer as CaptureRequestTracker
                val result = payload as TotalCaptureResult

                val emptySet = HashSet<CaptureResultMatcher>()
                val activeRequests = tracker.pendingRequests as HashSet<CaptureResultMatcher>
                val iterator = activeRequests.iterator()

                while (iterator.hasNext()) {
                    val request = iterator.next()
                    if (request.matches(result)) {
                        emptySet.add(request)
                    }
                }

                // Example: with three pending requests and one match, two remain in the set.
                if (emptySet.isNotEmpty()) {
                    activeRequests.removeAll(emptySet)
                }
            }

            // The use case is logged as inactive, and its entry is updated only if the map holds
            // the id.
            13 -> {
                val thiz = observer as androidx.camera.camera2.internal.i_2
                val useCaseId = payload as String

                thiz.w(
                    "Use case $useCaseId INACTIVE",
                    null
                )

                val activeInfoMap = (thiz.c.Y as LinkedHashMap<String?, v2_2>)

                if (activeInfoMap.containsKey(useCaseId)) {
                    val info = activeInfoMap[useCaseId] as v2_2
                    // Clearing f drops the entry only when e is also false; when e is true the
                    // entry stays with f false.
                    info.f = false
                    if (!info.e) {
                        activeInfoMap.remove(useCaseId)
                    }
                }

                // M() runs whether or not the id was in the map.
                thiz.M()
            }

            14 -> {
                val thiz = observer as k2_2
                val input = payload as n2_2
                thiz.a(input)
            }

            // The surface is released before its texture.
            15 -> {
                val surface = observer as Surface
                val texture = payload as SurfaceTexture
                surface.release()
                texture.release()
            }

            // The completer gets false when x0 is null; otherwise it gets the value c.R returns
            // for the id derived from the session.
            16 -> {
                val thiz = observer as androidx.camera.camera2.internal.i_2
                val completer = payload as androidx.concurrent.futures.b_2

                val session = thiz.x0
                val result = if (session == null) {
                    false
                } else {
                    val useCaseId =
                        androidx.camera.camera2.internal.i_2.z(
                            session
                        )
                    thiz.c.R(useCaseId)
                }

                completer.b(result)
            }

            // release() on d0 runs in the finally block, so it happens even when J throws.
            17 -> {
                val thiz = observer as androidx.camera.camera2.internal.i_2
                val sessions = payload as ArrayList<Nothing>
                val imageCaptureLock = thiz.d0
                try {
                    thiz.J(sessions)
                } finally {
                    imageCaptureLock.release()
                }
            }

            18 -> {
                val thiz = observer as UseCaseBinder
                val result = payload as ThreeAResultHolder
                (thiz.captureCallbacks.callbacks as HashSet<ThreeAResultHolder>).remove(result)
            }

            // On success the refreshed list is both stored and sent to the completer. Exceptions
            // other than CameraAccessExceptionCompat propagate, and the completer is left
            // unfinished.
            19 -> {
                val thiz = observer as CameraPresenceTask
                val completer = payload as androidx.concurrent.futures.b_2

                try {
                    val ids = (thiz.idProvider as CameraIdProvider).getCameraIdList()

                    // Each id becomes a CameraIdentifier holding a one-element list and null.
                    val cameraList = ArrayList<CameraIdentifier>(ids.size).apply {
                        for (id in ids) {
                            add(CameraIdentifier(ListFactory.arrayListOf(id), null))
                        }
                    }

                    val msg = "[FetchData] Refreshed camera list: ${CollectionFormat.joinToString(cameraList, null, null, 63)}"
                    Log.d("Camera2PresenceSrc", msg)

                    thiz.updateCameraList(cameraList, null)
                    completer.b(cameraList)
                } catch (e: CameraAccessExceptionCompat) {
                    Log.e("Camera2PresenceSrc", "[FetchData] Failed to get camera list for refresh.", e)
                    val exception = s8_2.a(e)
                    thiz.updateCameraList(null, exception)
                    completer.d(exception)
                }
            }

            20 -> {
                val thiz = observer as CameraCaptureCallbacks
                val completer = payload as androidx.concurrent.futures.b_2
                thiz.attachCompleter(completer)
            }

            // The holder is released before the store is marked inactive, and the image writer is
            // closed only if it exists.
            21 -> {
                val thiz = observer as ImageWriterHolder
                val historyStore = payload as HistoryStore

                thiz.release()

                val historyState = historyStore.active as AtomicBoolean

                historyState.set(false)

                val imageWriter = historyStore.imageWriter as ImageWriter?

                imageWriter?.close()
            }

            // The violation is logged and then thrown on whichever thread runs this task.
            22 -> {
                val name = observer as String
                val violation = payload as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $name", violation)
                throw violation
            }

            // The new state is stored before the comparison, so a same-state call only logs.
            23 -> {
                val recorder = observer as androidx.camera.video.d_2
                val newState = payload as SourceState

                val previousState = recorder.x
                recorder.x = newState

                if (previousState != newState) {
                    CameraLog.debug("Recorder", "Video source has transitioned to state: $newState")
                    // INACTIVE acts only while r is null. A pending retry is cancelled at most
                    // once, because isCancelled guards it, and then cleared before m() runs.
                    if (newState == SourceState.INACTIVE) {
                        if (recorder.r == null) {
                            val retry = recorder.B

                            if (retry != null) {
                                // The future is cancelled without interrupting and then dropped,
                                // so the retry holds no stale future.
                                if (!retry.isCancelled) {
                                    retry.isCancelled = true
                                    val future = retry.future
                                    if (future != null) {
                                        future.cancel(false)
                                        retry.future = null
                                    }
                                }

                                recorder.B = null
                            }

                            recorder.m()
                        }
                    } else if (newState == SourceState.ACTIVE_NON_STREAMING) {
                        val pendingTask = recorder.y_3

                        if (pendingTask != null && pendingTask.cancel(false)) {
                            val backend = recorder.t
                            if (backend != null) {
                                androidx.camera.video.d_2.k(backend)
                            }
                        }
                    }
                } else {
                    CameraLog.debug("Recorder", "Video source transitions to the same state: $newState")
                }
            }

            // The command runs on the executor's threads, not in this run.
            24 -> {
                val executor = observer as Executor
                val command = payload as Runnable
                executor.execute(command)
            }

            // Acts only when the request is the very object held in q, compared by identity; an
            // equal copy does not count.
            25 -> {
                val thiz = observer as androidx.camera.video.e_2
                val request = payload as z0_2

                if (request === thiz.q) {
                    thiz.I()
                }
            }

            // The source is removed from both the holder's b.f list and its e collection.
            26 -> {
                val source = observer as MediaSource
                val holder: h2_2 = payload as i2_2

                (holder.b.f as ArrayList<Any?>).remove(source)
                holder.e.remove(source)
            }

            27 -> {
                val thiz = observer as androidx.camera.video.g
                val surface = payload as Surface
                thiz.h.a(surface)
            }

            28 -> {
                val thiz = observer as TypefaceCallback
                val typeface = payload as Typeface
                thiz.onTypefaceRetrieved(typeface)
            }

            else -> {
                // Every op code outside 4 to 28 ends here and passes the manager to the target's
                // d.
                val manager = observer as com.bumptech.glide.manager.p_2
                val target = payload as k1_2
                target.d(manager)
            }
        }
    }
}
