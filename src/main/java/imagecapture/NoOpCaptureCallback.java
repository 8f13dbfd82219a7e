/*
 * Empty capture callback: onCaptureStarted, onCaptureCompleted and onCaptureFailed each switch on
 * type, but the only branch is an empty default. Every call returns at once whatever the type or
 * arguments, including null results or failures. It can be registered wherever a
 * CameraCaptureCallback is required without reacting to any event.
 */
package imagecapture;

import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraCaptureFailure;
import androidx.camera.core.impl.CameraCaptureResult;

/**
 * A capture callback that does nothing.
 */
public final class NoOpCaptureCallback extends CameraCaptureCallback {
    public final int type;

    public NoOpCaptureCallback(int type) {
        super();
        this.type = type;
    }

    private final void noOp(int imageCaptureConfigId) {}

    private final void noOp(int imageCaptureConfigId, CameraCaptureResult result) {}

    private final void noOp(int imageCaptureConfigId, CameraCaptureFailure captureFailure) {}

    @Override
    public void onCaptureStarted(int imageCaptureConfigId) {
        switch (type) {
            default:
        }
    }

    @Override
    public void onCaptureCompleted(int imageCaptureConfigId, CameraCaptureResult result) {
        switch (type) {
            default:
        }
    }

    @Override
    public void onCaptureFailed(int imageCaptureConfigId, CameraCaptureFailure captureFailure) {
        switch (type) {
            default:
        }
    }
}
