package imagecapture;

import androidx.camera.core.impl.s_2;
import androidx.camera.core.impl.v_2;
import androidx.camera.core.impl.w_2;

/**
 * A capture callback that does nothing.
 */
public final class NoOpCaptureCallback extends s_2 {
    public final int type;

    /**
     * The type is stored, but no branch depends on it.
     */
    public NoOpCaptureCallback(int type) {
        super();
        this.type = type;
    }

    private final void noOp(int imageCaptureConfigId) {}

    private final void noOp(int imageCaptureConfigId, w_2 result) {}

    private final void noOp(int imageCaptureConfigId, v_2 captureFailure) {}

    @Override
    public void a(int imageCaptureConfigId) {
        // Every type behaves the same, because each switch has only a default branch that does
        // nothing.
        switch (type) {
            default:
        }
    }

    @Override
    public void b(int imageCaptureConfigId, w_2 result) {
        switch (type) {
            default:
        }
    }

    @Override
    public void c(int imageCaptureConfigId, v_2 captureFailure) {
        switch (type) {
            default:
        }
    }
}
