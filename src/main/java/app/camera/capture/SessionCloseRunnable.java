/*
 * Reports one of two session events to a session's callback, chosen by kind. Kind 0 handles a
 * close: it drops the session from its owner's open and closing sets, finishes the close, then
 * reports onClosed only if a camera session is set, and otherwise logs a warning. Any other kind
 * reports onStopped, passing the second session.
 */
package app.camera.capture;

import app.camera2.CameraLog;

import java.util.LinkedHashSet;

public final class SessionCloseRunnable implements Runnable {
    public final int kind;
    public final SyncCaptureSessionBase session;
    public final SyncCaptureSessionBase reportedSession;

    public SessionCloseRunnable(SyncCaptureSessionBase synchronizedCaptureSessionBase, SyncCaptureSessionBase synchronizedCaptureSessionBase2, int kind) {
        this.kind = kind;
        this.session = synchronizedCaptureSessionBase;
        this.reportedSession = synchronizedCaptureSessionBase2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SyncCaptureSessionBase closing = this.session;
                SyncCaptureSessionBase target = this.reportedSession;
                CaptureSession captureSession = closing.owner;
                // Both removals happen under a single hold of the owner's lock; finishClose and
                // the callback run only after the lock is released.
                synchronized (captureSession.lock) {
                    ((LinkedHashSet) captureSession.openSessions).remove(closing);
                    ((LinkedHashSet) captureSession.closingSessions).remove(closing);
                }
                closing.finishClose(target);
                if (closing.cameraSession != null) {
                    // getClass() throws NullPointerException on a null callback before onClosed
                    // can be reached.
                    closing.callback.getClass();
                    closing.callback.onClosed(target);
                    return;
                }
                CameraLog.warn("SyncCaptureSessionBase", "[" + closing + "] Cannot call onClosed() when the CameraCaptureSession is not correctly configured.");
                return;
            default:
                SyncCaptureSessionBase current = this.session;
                SyncCaptureSessionBase peer = this.reportedSession;
                current.callback.getClass();
                current.callback.onStopped(peer);
                return;
        }
    }
}
