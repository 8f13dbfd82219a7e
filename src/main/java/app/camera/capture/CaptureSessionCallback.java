package app.camera.capture;

import android.view.Surface;

/**
 * Only onActive, onConfigureFailed, onIdle and onStopped must be overridden; the rest do nothing
 * by default.
 */
public abstract class CaptureSessionCallback {
  public void onClosed(SyncCaptureSessionBase session) {}

  public abstract void onActive(SyncCaptureSessionBase session);

  public abstract void onConfigureFailed(SyncCaptureSessionBase session);

  public void onCreated(SyncCaptureSessionBase session) {}

  public abstract void onIdle(SyncCaptureSessionBase session);

  public void onReady(SyncCaptureSessionBase session) {}

  public abstract void onStopped(SyncCaptureSessionBase session);

  public void onSurfacePrepared(SyncCaptureSessionBase session, Surface surface) {}
}
