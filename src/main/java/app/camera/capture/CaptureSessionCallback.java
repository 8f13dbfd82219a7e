/*
 * Base listener for synchronized capture session lifecycle events. Subclasses must handle the
 * active, configure-failed, idle and stopped events. The closed, created, ready and
 * surface-prepared hooks do nothing unless overridden.
 */
package app.camera.capture;

import android.view.Surface;

import androidx.camera.camera2.internal.SynchronizedCaptureSession;

public abstract class CaptureSessionCallback {
  public void onClosed(SynchronizedCaptureSession session) {}

  public abstract void onActive(SynchronizedCaptureSession session);

  public abstract void onConfigureFailed(SynchronizedCaptureSession session);

  public void onCreated(SynchronizedCaptureSession session) {}

  public abstract void onIdle(SynchronizedCaptureSession session);

  public void onReady(SynchronizedCaptureSession session) {}

  public abstract void onStopped(SynchronizedCaptureSession session);

  public void onSurfacePrepared(SynchronizedCaptureSession session, Surface surface) {}
}
