/*
 * Implements a single Runnable that carries an integer kind and a target object and, when run,
 * casts the target to the type that kind expects and performs one short action on it, so one class
 * serves many small deferred jobs. The actions cover licence-check timeouts, closing camera
 * surfaces and releasing processors, stepping spring animations by one frame, camera and recording
 * state steps, activity recreation and navigation updates. Each branch reads and writes state
 * owned by its target; the dispatcher keeps nothing between runs. A target of the wrong type for
 * its kind fails with a ClassCastException at the cast.
 */
package app.tasks;

import android.app.Activity;
import android.app.Application;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Choreographer;

import androidx.camera.core.impl.Timebase;
import androidx.camera.core.impl.m_2;
import androidx.camera.core.processing.SurfaceProcessorNode$Out;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode$Out;
import androidx.camera.video.internal.compat.quirk.DeactivateEncoderSurfaceBeforeStopEncoderQuirk;

import com.google.android.gms.internal.mlkit_vision_common.a6_2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.navigation.NavigationView;

import com.fenvetra.android.alphalibrary.DrawableTintUtils;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import animation.AnimationFrameCallback;
import animation.AnimationHandler;
import animation.MassState;
import animation.SpringAnimation;
import animation.SpringForce;

import camera.FrameProcessor;
import camera.ImageFrame;
import camera.Logger;
import camera.ResultCache;
import app.camera2.SurfaceRequestInfo;

import capture.CaptureCallback;
import app.camera.capture.CaptureConfig;

import collection.TabLayoutPageListener;

import common.ValuePair;

import compat.ActivityRecreator;
import compat.RecreateLifecycleCallbacks;

import dualprocessing.DualSurfaceProcessor;

import licensing.LicenseValidator;

import navigation.NavigationCallback;

import processing.DefaultSurfaceProcessor;
import processing.OutputSurface;
import processing.SurfaceOutputImpl;

import quirks.DeviceQuirks;

import recording.ActiveRecording;
import recording.RecordingStep;

import runnables.PostedTask;

import session.SessionEntry;

import tracking.CompletionTracker;

import util.Holder;

import video.RetryTask;

/**
 * Runs one of several small tasks, chosen by {@code kind}, against the target object.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(); the values 0 to 26 have their own case, and every other value,
     * negative ones included, goes to the default navigation branch.
     */
    public final int kind;
    /**
     * Object the chosen branch casts and acts on; its required type is fixed by kind.
     */
    public final Object target;

    /**
     * Stores both values without checking them, so a mismatch between kind and target type only
     * shows when run() casts.
     */
    public DispatchTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every branch returns right after its action, so no case falls through into the next.
        switch (kind) {
            case 0: {
                // Licence-check timeout: the listener's validator is first reported as a
                // connection error, then dropped from the checks in progress.
                LicenseResultListener listener = (LicenseResultListener) target;
                Log.i("LicenseChecker", "Check timed out.");
                listener.checker.handleConnectionError(listener.validator);
                LicenseChecker checker = listener.checker;
                LicenseValidator validator = listener.validator;
                // Locking the checker keeps the removal and the emptiness test together; the
                // service is unbound only when this was the last pending check and a service
                // reference exists.
                synchronized (checker) {
                    checker.checksInProgress.remove(validator);
                    if (checker.checksInProgress.isEmpty() && checker.service != null) {
                        try {
                            checker.context.unbindService(checker);
                        } catch (IllegalArgumentException e) {
                            // An IllegalArgumentException here means the binding was already gone;
                            // it is logged, and execution continues to clear the reference.
                            Log.e("LicenseChecker", "Unable to unbind from licensing service (already unbound)");
                        }
                        // Cleared whether or not unbindService succeeded, so the checker no longer
                        // holds a service after the last check ends.
                        checker.service = null;
                    }
                }
                return;
            }
            case 1: {
                ((SurfaceOutputImpl) target).close();
                return;
            }
            case 2: {
                DefaultSurfaceProcessor processor = (DefaultSurfaceProcessor) target;
                // Order matters: the request flag is written before releaseIfReady is called, so
                // that call sees the request. Case 6 does the same for the dual processor.
                processor.releaseRequested = true;
                processor.releaseIfReady();
                return;
            }
            case 3: {
                // The map comes from the holder's second slot and may be null, in which case
                // nothing is closed; otherwise each output surface in its values is closed and the
                // map itself is left unchanged.
                AbstractMap map = (SurfaceProcessorNode$Out) ((Holder) target).second;
                if (map != null) {
                    for (OutputSurface surface : (Collection<OutputSurface>) map.values()) {
                        surface.close();
                    }
                }
                return;
            }
            case 4: {
                // Runs one animation frame for the handler that owns the dispatcher; at the end a
                // new frame callback is posted while any callbacks remain.
                AnimationHandler handler = (AnimationHandler) ((AnimationHandler) target).callbackDispatcher.owner;
                // Two clock reads are taken: uptimeMillis becomes each animation's frame time,
                // while currentTime is compared against delayed start times.
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList callbacks = handler.callbacks;
                long currentTime = SystemClock.uptimeMillis();
                // An index loop is used because finished animations are set to null in place
                // rather than removed, so indices stay stable during the pass.
                for (int i = 0; i < callbacks.size(); i++) {
                    SpringAnimation animation = (SpringAnimation) callbacks.get(i);
                    if (animation != null) {
                        TabLayoutPageListener delayedStartTimes = handler.delayedStartTimes;
                        Long startTime = (Long) delayedStartTimes.get(animation);
                        if (startTime != null) {
                            // An animation whose delay has not passed, say start 1200 against
                            // current time 1000, is skipped this frame; once the delay has passed
                            // its entry is removed, so later frames skip the lookup.
                            if (startTime >= currentTime) {
                                continue;
                            }
                            delayedStartTimes.remove(animation);
                        }
                        long lastFrameTime = animation.lastFrameTime;
                        // A lastFrameTime of 0 marks the first frame after a start: it only
                        // records the time and writes the current value, without advancing the
                        // spring.
                        if (lastFrameTime == 0L) {
                            animation.lastFrameTime = uptimeMillis;
                            animation.setPropertyValue(animation.value);
                        } else {
                            animation.lastFrameTime = uptimeMillis;
                            float durationScale = SpringAnimation.getAnimationHandler().durationScale;
                            // Elapsed time is divided by the duration scale, e.g. 16 ms at scale
                            // 0.5 gives 32 ms; a zero scale uses Integer.MAX_VALUE as the delta
                            // instead of dividing by zero.
                            long deltaTime = durationScale == 0.0F
                                    ? Integer.MAX_VALUE
                                    : (long) ((uptimeMillis - lastFrameTime) / durationScale);
                            boolean finished;
                            // An end request skips integration: any pending position becomes the
                            // spring's final position, and the value snaps there with zero
                            // velocity.
                            if (animation.endRequested) {
                                float pendingPosition = animation.pendingPosition;
                                // Float.MAX_VALUE in pendingPosition means no new target is
                                // waiting; it is written back after each use so the target is
                                // applied only once.
                                if (pendingPosition != Float.MAX_VALUE) {
                                    animation.spring.finalPosition = pendingPosition;
                                    animation.pendingPosition = Float.MAX_VALUE;
                                }
                                animation.value = (float) animation.spring.finalPosition;
                                animation.velocity = 0.0F;
                                animation.endRequested = false;
                                finished = true;
                            } else {
                                if (animation.pendingPosition != Float.MAX_VALUE) {
                                    // Move halfway with the old end position, then the rest with the new one
                                    SpringForce spring = animation.spring;
                                    // Example: a 32 ms delta with a pending target runs 16 ms
                                    // toward the old target, then 16 ms from that state toward the
                                    // new one.
                                    long halfDeltaTime = deltaTime / 2L;
                                    MassState massState = spring.updateValues(animation.value, animation.velocity, halfDeltaTime);
                                    SpringForce nextSpring = animation.spring;
                                    nextSpring.finalPosition = animation.pendingPosition;
                                    animation.pendingPosition = Float.MAX_VALUE;
                                    MassState nextState = nextSpring.updateValues(massState.value, massState.velocity, halfDeltaTime);
                                    animation.value = nextState.value;
                                    animation.velocity = nextState.velocity;
                                } else {
                                    MassState massState = animation.spring.updateValues(animation.value, animation.velocity, deltaTime);
                                    animation.value = massState.value;
                                    animation.velocity = massState.velocity;
                                }
                                // Clamps an infinite result into the finite float range before the
                                // settle test and before the property is written.
                                animation.value = Math.max(animation.value, -Float.MAX_VALUE);
                                animation.value = Math.min(animation.value, Float.MAX_VALUE);
                                float value = animation.value;
                                float velocity = animation.velocity;
                                SpringForce spring = animation.spring;
                                // Settled means both the speed and the distance to the target are
                                // below the spring's thresholds; e.g. value 0.998 against target 1
                                // with a value threshold of 0.01 and near-zero velocity snaps to
                                // exactly 1 and finishes.
                                if (Math.abs(velocity) < spring.velocityThreshold
                                        && Math.abs(value - (float) spring.finalPosition) < spring.valueThreshold) {
                                    animation.value = (float) animation.spring.finalPosition;
                                    animation.velocity = 0.0F;
                                    finished = true;
                                } else {
                                    finished = false;
                                }
                            }
                            animation.value = Math.min(animation.value, Float.MAX_VALUE);
                            animation.value = Math.max(animation.value, -Float.MAX_VALUE);
                            // The property is written on every advancing frame, including the
                            // final one, before end handling runs.
                            animation.setPropertyValue(animation.value);
                            if (finished) {
                                ArrayList endListeners = animation.endListeners;
                                // Finishing detaches the animation from the shared handler: its
                                // delay entry is removed, and its callback slot is set to null
                                // with listDirty raised, so the current loop's indices stay valid
                                // and compaction waits until after the loop.
                                animation.running = false;
                                AnimationHandler animationHandler = SpringAnimation.getAnimationHandler();
                                animationHandler.delayedStartTimes.remove(animation);
                                ArrayList handlerCallbacks = animationHandler.callbacks;
                                int indexOf = handlerCallbacks.indexOf(animation);
                                if (indexOf >= 0) {
                                    handlerCallbacks.set(indexOf, null);
                                    animationHandler.listDirty = true;
                                }
                                // Resetting lastFrameTime to 0 and clearing startValueIsSet make
                                // the next start treat its first frame as an initial frame again.
                                animation.lastFrameTime = 0L;
                                animation.startValueIsSet = false;
                                // End listeners of this type are never created, so any entry fails the cast
                                for (int j = 0; j < endListeners.size(); j++) {
                                    if (endListeners.get(j) != null) {
                                        throw new ClassCastException();
                                    }
                                }
                                // Removal runs back to front so the indices of entries not yet
                                // visited stay valid.
                                for (int j = endListeners.size() - 1; j >= 0; j--) {
                                    if (endListeners.get(j) == null) {
                                        endListeners.remove(j);
                                    }
                                }
                            }
                        }
                    }
                }
                // Compaction after the pass removes the null slots left by finished animations,
                // again back to front.
                if (handler.listDirty) {
                    for (int i = callbacks.size() - 1; i >= 0; i--) {
                        if (callbacks.get(i) == null) {
                            callbacks.remove(i);
                        }
                    }
                    // When the list is empty on API 33 and above, the scale-change listener is
                    // unregistered.
                    if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        handler.scaleChangeListener.unregister();
                    }
                    handler.listDirty = false;
                }
                // Another frame is requested only while callbacks remain, so the frame loop stops
                // by itself once every animation has finished.
                if (callbacks.size() > 0) {
                    ValuePair scheduler = handler.scheduler;
                    ((Choreographer) scheduler.first).postFrameCallback(new AnimationFrameCallback(handler.frameTask));
                    return;
                }
                return;
            }
            case 5: {
                MaterialButton.a((MaterialButton) target);
                return;
            }
            case 6: {
                DualSurfaceProcessor processor = (DualSurfaceProcessor) target;
                processor.releaseRequested = true;
                processor.releaseIfReady();
                return;
            }
            case 7: {
                AbstractMap map = (DualSurfaceProcessorNode$Out) ((m_2) target).Z;
                if (map != null) {
                    for (OutputSurface surface : (Collection<OutputSurface>) map.values()) {
                        surface.close();
                    }
                }
                return;
            }
            case 8: {
                ((CarouselLayoutManager) target).w0();
                return;
            }
            case 9: {
                androidx.camera.camera2.internal.i_2 camera = (androidx.camera.camera2.internal.i_2) target;
                camera.v0 = false;
                camera.u0 = false;
                camera.w("OpenCameraConfigAndClose is done, state: " + camera.a0_3, null);
                // Branches on the state's ordinal, so reordering the enum constants would change
                // which branch runs: ordinals 1 and 5 pass whether m0 is empty to a6_2.f and then
                // call x(); only ordinal 7 looks at the error code h0, calling e0.b() when it is
                // nonzero and L(false) when it is zero; any other ordinal is only logged.
                int ordinal = camera.a0_3.ordinal();
                if (ordinal != 1 && ordinal != 5) {
                    if (ordinal != 7) {
                        camera.w("OpenCameraConfigAndClose finished while in state: " + camera.a0_3, null);
                    } else {
                        int error = camera.h0;
                        if (error != 0) {
                            camera.w("OpenCameraConfigAndClose in error: "
                                    .concat(androidx.camera.camera2.internal.i_2.y(error)), null);
                            camera.e0.b();
                        } else {
                            camera.L(false);
                        }
                    }
                } else {
                    a6_2.f(null, camera.m0.isEmpty());
                    camera.x();
                }
                return;
            }
            case 10: {
                ((CameraDevice) target).close();
                return;
            }
            case 11: {
                Holder holder = (Holder) target;
                // getAndSet(true) lets only the first run through; a later run with the same
                // holder sees true and does nothing, so the follow-up task is queued at most once.
                if (!((AtomicBoolean) holder.first).getAndSet(true)) {
                    ((androidx.camera.camera2.internal.i_2) ((ValuePair) holder.second).second).Y
                            .execute(new androidx.camera.camera2.internal.d_2(1, holder));
                }
                return;
            }
            case 12: {
                ((CaptureConfig) target).handler.complete();
                return;
            }
            case 13: {
                ((ResultCache) target).clear();
                return;
            }
            case 14: {
                androidx.camera.camera2.internal.m_2 session = (androidx.camera.camera2.internal.m_2) target;
                // Under the session lock, the pending entries in b are handed to i() and then
                // cleared in a finally block, so they are dropped even if i() throws and are never
                // passed a second time.
                synchronized (session.a) {
                    if (!session.b.isEmpty()) {
                        try {
                            session.i(session.b);
                        } finally {
                            session.b.clear();
                        }
                    }
                }
                return;
            }
            case 15: {
                // Each callback receives itself as the argument; a LinkedHashSet visits them in
                // insertion order.
                for (CaptureCallback callback : (LinkedHashSet<CaptureCallback>) target) {
                    callback.onClosed(callback);
                }
                return;
            }
            case 16: {
                DrawableTintUtils.apply(((SessionEntry) target).payload);
                return;
            }
            case 17: {
                ActiveRecording recording = (ActiveRecording) target;
                // Runs when the wait has run out; the extra step with the recording happens only
                // when the DeactivateEncoderSurfaceBeforeStopEncoder quirk is present, and
                // otherwise the branch only logs.
                Logger.debug("Recorder", "The source didn't become non-streaming before timeout. Waited 1000ms");
                if (DeviceQuirks.quirks.get(DeactivateEncoderSurfaceBeforeStopEncoderQuirk.class) != null) {
                    androidx.camera.video.d_2.k(recording);
                }
                return;
            }
            case 18: {
                RetryTask retryTask = (RetryTask) ((androidx.camera.video.b_2) target).X;
                // A cancelled retry does nothing; otherwise the stored surface request and
                // timebase are wrapped in a new task and registered through recorder.n() together
                // with recorder.d.
                if (!retryTask.cancelled) {
                    Logger.debug("Recorder", "Retry setupVideo #" + retryTask.attempt);
                    SurfaceRequestInfo surfaceRequest = retryTask.surfaceRequest;
                    Timebase timebase = retryTask.timebase;
                    androidx.camera.video.d_2 recorder = retryTask.recorder;
                    recorder.n().a(new androidx.camera.video.c_2(retryTask, surfaceRequest, timebase), recorder.d);
                }
                return;
            }
            case 19: {
                ((androidx.camera.video.e_2) target).q();
                return;
            }
            case 20: {
                ((androidx.camera.video.g) target).k.b(null);
                return;
            }
            case 21: {
                Activity activity = (Activity) target;
                // A finishing activity is left alone.
                if (!activity.isFinishing()) {
                    Handler handler = ActivityRecreator.mainHandler;
                    Method method = ActivityRecreator.relaunchMethod;
                    // API 28 and above always use a plain recreate.
                    if (Build.VERSION.SDK_INT >= 28) {
                        activity.recreate();
                        return;
                    }
                    // On API 27 without the reflected relaunch method, and on any lower API where
                    // neither stop method was found, a plain recreate is used.
                    if (Build.VERSION.SDK_INT == 27 && method == null) {
                        activity.recreate();
                        return;
                    } else if (ActivityRecreator.stopActivityMethod != null || ActivityRecreator.stopActivityFallbackMethod != null) {
                        try {
                            // The reflective path needs both the activity's token and its activity
                            // thread; if either is null, or reading them throws, it ends in a
                            // plain recreate.
                            Object token = ActivityRecreator.tokenField.get(activity);
                            if (token != null) {
                                Object activityThread = ActivityRecreator.activityThreadField.get(activity);
                                if (activityThread != null) {
                                    Application application = activity.getApplication();
                                    // The lifecycle callbacks are registered, and a task carrying
                                    // the token is posted, before the relaunch; a second task with
                                    // the application and callbacks is posted after the call
                                    // whether it succeeds or throws.
                                    RecreateLifecycleCallbacks callbacks = new RecreateLifecycleCallbacks(activity);
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    handler.post(new PostedTask(callbacks, 17, token));
                                    // True only on API 27, where the earlier check has already
                                    // ruled out a null method; below 27 recreate() runs between
                                    // the two posted tasks.
                                    boolean relaunch = Build.VERSION.SDK_INT == 27;
                                    try {
                                        if (relaunch) {
                                            method.invoke(activityThread, new Object[]{token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE});
                                        } else {
                                            activity.recreate();
                                        }
                                    } catch (Throwable error) {
                                        handler.post(new PostedTask(application, 18, callbacks));
                                        // The rethrown error reaches the outer catch, so a failed
                                        // relaunch still ends in a plain recreate.
                                        throw error;
                                    }
                                    handler.post(new PostedTask(application, 18, callbacks));
                                    return;
                                }
                            }
                        } catch (Throwable error) {
                            activity.recreate();
                            return;
                        }
                        // Token or activity thread missing: fall back to a plain recreate
                        activity.recreate();
                        return;
                    } else {
                        activity.recreate();
                        return;
                    }
                }
                return;
            }
            case 22: {
                CompletionTracker tracker = (CompletionTracker) target;
                androidx.concurrent.futures.b_2 completer = tracker.completer;
                // The completer is finished with null once and then cleared, so a repeated run
                // does nothing.
                if (completer != null) {
                    completer.b(null);
                    tracker.completer = null;
                }
                return;
            }
            case 23: {
                // Raises the current thread's priority to a negative value, which Android treats
                // as more urgent than the default of 0, before running the wrapped task; the
                // priority is not restored afterwards.
                android.os.Process.setThreadPriority(-3);
                ((Runnable) target).run();
                return;
            }
            case 24: {
                FrameProcessor processor = (FrameProcessor) target;
                // Inside the lock, the scheduled-task reference is cleared and at most one pending
                // frame is taken and processed; with no pending frame only the reference is
                // cleared.
                synchronized (processor.lock) {
                    processor.scheduledTask = null;
                    ImageFrame pendingFrame = processor.pendingFrame;
                    if (pendingFrame != null) {
                        processor.pendingFrame = null;
                        processor.process(pendingFrame);
                    }
                }
                return;
            }
            case 25: {
                ((androidx.camera.core.c_2) target).q();
                return;
            }
            case 26: {
                ((RecordingStep) target).execute();
                return;
            }
            default: {
                // Reached by every kind without its own case: the holder's first and second slots
                // are passed as navigation views with true, but only when a callback sits in the
                // third slot.
                Holder holder = (Holder) target;
                NavigationCallback callback = (NavigationCallback) holder.third;
                if (callback != null) {
                    callback.update((NavigationView) holder.first, (NavigationView) holder.second, true);
                }
                return;
            }
        }
    }
}
