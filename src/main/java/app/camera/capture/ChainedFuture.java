/*
 * A future-chaining step that runs once a preceding void future completes. It builds a capture
 * configuration for the stored width, height and format, and wraps that configuration's surface in
 * an immediate future. It then transforms that future with the stored size list on the
 * configuration's own executor and returns a propagated view of the transform.
 */
package app.camera.capture;

import androidx.camera.core.impl.s0_2;

import app.future.FutureFunction;
import app.future.FutureHandle;
import app.future.FutureUtil;
import app.future.ListenableFuture;
import app.future.internal.FutureTransform;
import app.tasks.ListenerTask;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class ChainedFuture implements FutureFunction {
  public final UseCaseBinder owner;
  public final ArrayList sizes;
  public final int width;
  public final int height;
  public final int format;

  public ChainedFuture(UseCaseBinder owner, ArrayList sizes, int width, int height, int format) {
    this.owner = owner;
    this.sizes = sizes;
    this.width = width;
    this.height = height;
    this.format = format;
  }

  @Override
  public final ListenableFuture apply(Object obj) {
    Void ignored = (Void) obj;
    s0_2 captureConfigFactory = this.owner.configFactory;
    int w = this.width;
    int h = this.height;
    CaptureConfig byteArrayStream = captureConfigFactory.f(w, h, this.format);
    // The surface is requested with the height value, and the same height is passed to the
    // transform.
    FutureHandle immediateFuture = FutureHandle.of(byteArrayStream.getSurface(h));
    FutureTransform futureTransform = new FutureTransform(byteArrayStream, h, this.sizes);
    Executor executor = byteArrayStream.executor;
    FutureHandle transform = FutureUtil.transform(immediateFuture, futureTransform, executor);
    // The listener uses the same executor, so the kind-12 task bound to this configuration runs
    // once the transform completes.
    transform.addListener(new ListenerTask(12, byteArrayStream), executor);
    return FutureUtil.propagate(transform);
  }
}
