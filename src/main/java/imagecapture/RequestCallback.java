/*
 * Consumer that branches on type. Type 0 submits an ImageBuffer to the CaptureSession. Type 1 also
 * records it as the session's single pending request. Any other type takes a CaptureError for the
 * session's current request and either spends one retry or fails it. The retry budget is held on
 * the tracker's ImageBufferPool, not on the request itself.
 */
package imagecapture;

import androidx.camera.core.ImageCaptureException;

import com.google.android.gms.internal.mlkit_vision_common.a6_2;
import com.google.android.gms.internal.mlkit_vision_common.k6_2;

import app.camera.capture.CaptureSession;
import pending.RequestSlot;
import util.Consumer;

/**
 * Consumer that, depending on its type, submits processing requests to a {@link CaptureSession}
 * or handles capture errors of the current request.
 */
public final class RequestCallback implements Consumer {
    public final int type;
    public final CaptureSession target;

    public RequestCallback(CaptureSession target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (type) {
            case 0:
                ImageBuffer request = (ImageBuffer) obj;
                target.submit(request);
                break;
            case 1:
                ImageBuffer value = (ImageBuffer) obj;
                CaptureSession session = target;
                session.submit(value);
                // Only one request may be pending at a time.
                RequestSlot slot = (RequestSlot) session.requestSlot;
                a6_2.f("Pending request should be null", (ImageBuffer) slot.pendingRequest == null);
                slot.pendingRequest = value;
                break;
            default:
                CaptureError result = (CaptureError) obj;
                k6_2.a();
                ImageBuffer processingRequest = (ImageBuffer) target.currentRequest;
                // Errors for other than the current request are skipped.
                boolean isCurrentRequest = processingRequest != null && processingRequest.requestId == result.requestId;
                if (isCurrentRequest) {
                    ImageCaptureException exception = result.exception;
                    RequestTracker tracker = processingRequest.tracker;
                    ImageBufferPool pool = tracker.pool;
                    k6_2.a();
                    // An aborted tracker ends handling here: nothing is retried, finished or
                    // delivered.
                    if (!tracker.aborted) {
                        k6_2.a();
                        boolean retried = true;

                        // Each error for a live current request spends one retry; with
                        // remainingRetries at 1, the first error leaves 0 and retries, and the
                        // next finds 0 and fails.
                        if (pool.remainingRetries > 0) {
                            pool.remainingRetries = pool.remainingRetries - 1;
                        } else {
                            retried = false;
                        }

                        if (!retried) {
                            k6_2.a();
                            // Only when retries are used up is a task holding the pool and
                            // exception queued on the pool's executor.
                            pool.executor.execute(new androidx.activity.o_2(pool, 21, exception));
                        }

                        // finish runs before both deliveries; failure gets the exception whether
                        // or not a retry follows, and completion gets the pool only on a retry.
                        tracker.finish();
                        tracker.failure.deliver(exception);
                        if (retried) {
                            tracker.completion.deliver(pool);
                        }
                    }
                }
        }
    }
}
