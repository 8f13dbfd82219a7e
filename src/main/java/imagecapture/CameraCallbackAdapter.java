/*
 * Subclass of s_2 whose overrides branch on an int type fixed at construction, with sync holding a
 * different object for each type. Type 1 keeps a UseCaseGroup weakly and hands every result to
 * each callback of each of its use cases. Type 2 stores the result in a CaptureResultReader under
 * its lock and then matches images. Only type 0 reacts in d, by posting a task to an executor; the
 * constructor and type must agree, or the casts in b fail.
 */
package imagecapture;

import androidx.camera.core.impl.n2_2;
import androidx.camera.core.impl.s_2;
import androidx.camera.core.impl.w_2;

import com.google.android.gms.internal.mlkit_vision_common.w6_2;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import camera.CaptureResultReader;
import metadata.CaptureResultInfo;
import sharing.TaggedCaptureResult;
import sharing.UseCaseGroup;

/**
 * Capture callback whose behaviour depends on its type: it forwards completed captures to the
 * callbacks of a {@link UseCaseGroup}, records them in a {@link CaptureResultReader}, or posts a
 * task when a capture is cancelled.
 */
public final class CameraCallbackAdapter extends s_2 {
    /**
     * Picks the branch in b and d; any value without a case makes both return without work.
     */
    public final int type;
    /**
     * A WeakReference to a UseCaseGroup for type 1 and a CaptureResultReader for type 2; b casts
     * it unchecked, so a mismatch throws ClassCastException.
     */
    public final Object sync;

    public CameraCallbackAdapter(int type, Object sync) {
        super();
        this.type = type;
        this.sync = sync;
    }

    /**
     * The weak reference lets the group be collected while this callback is still registered; b
     * then finds null and returns.
     */
    public CameraCallbackAdapter(UseCaseGroup group) {
        super();
        this.type = 1;
        this.sync = new WeakReference<>(group);
    }

    @Override
    public void b(int captureConfigId, w_2 cameraCaptureResult) {
        switch (type) {
            case 1:
                UseCaseGroup group = (UseCaseGroup) ((WeakReference) this.sync).get();
                if (group != null) {
                    for (androidx.camera.core.f_2 useCase : (HashSet<androidx.camera.core.f_2>) group.useCases) {
                        n2_2 config = useCase.o;
                        // A new TaggedCaptureResult carrying config.g.g and -1L is built for each
                        // callback rather than shared.
                        for (s_2 callback : (List<s_2>) config.g.e) {
                            callback.b(captureConfigId,
                                    new TaggedCaptureResult(cameraCaptureResult, config.g.g, -1L));
                        }
                    }
                }
                return;
            case 2:
                CaptureResultReader reader = (CaptureResultReader) this.sync;
                Object lock = reader.lock;
                // Testing closed and inserting under the reader's lock means that, as long as
                // closing takes the same lock, no result is stored after close.
                synchronized (lock) {
                    if (!reader.closed) {
                        reader.pendingResults.put(cameraCaptureResult.e(), new CaptureResultInfo(cameraCaptureResult));
                        reader.matchImages();
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void d(int captureConfigId) {
        switch (type) {
            case 0:
                // The posted task is given this adapter.
                w6_2.d().execute(new androidx.activity.k_2(21, this));
                return;
            default:
                return;
        }
    }
}
