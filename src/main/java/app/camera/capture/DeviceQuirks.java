/*
 * Implements several listener, mapper and supplier interfaces in one class, with a kind code
 * chosen at construction; the config-taking constructor always sets kind 8. The supplier returns a
 * Boolean saying whether gainmap decoding needs a workaround, found by probing a bitmap copy only
 * on API level 34. Static helpers expose the stream-use-case characteristics key and the SoC
 * manufacturer and model from Build.
 */
package app.camera.capture;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.util.Log;

import app.callback.CaptureListener;
import app.callback.ResultCallback;
import app.camera2.CameraConstants;
import app.camera2.CameraFlags;
import app.camera2.CameraStateListener;
import app.camera2.TabLayoutPageListener;
import app.function.ValueMapper;
import app.supply.ValueSupplier;

import androidx.camera.video.d_2;

import com.fenvetra.android.alphapro.activity.ProUserOnBoardingActivity;

import java.util.List;

/**
 * Multi-purpose callback; the behaviour of {@link #map(Object)} depends on {@code kind}.
 */
public final class DeviceQuirks implements CameraStateListener, ValueMapper, ResultCallback, ValueSupplier {

  private static final String GAINMAP_CALC_TAG = "GainmapWorkaroundCalc";

  public final int kind;

  public DeviceQuirks(int kind) {
    this.kind = kind;
  }

  public DeviceQuirks(d_2 config) {
    this.kind = 8;
  }

  public static ImageDecoder.Source asImageSource(Object source) {
    return (ImageDecoder.Source) source;
  }

  @Override
  public void onConfigured(Object arg) {
    CaptureListener listener = (CaptureListener) arg;
    int flags = ProUserOnBoardingActivity.DEFAULT_FLAGS;
  }

  @Override
  public void onAttached(TabLayoutPageListener context) {
    // no-op
  }

  @Override
  public Object get() {
    // Starts as false, so every API level other than 34 reports that no workaround is needed.
    boolean needsWorkaround = false;
    if (Build.VERSION.SDK_INT == 34) {
      // On API 34 a failed copy to a HARDWARE bitmap means gainmap decoding needs the workaround.
      Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
      // The 1x1 ALPHA_8 source is recycled right after the copy, because only the copy's result
      // matters.
      Bitmap bitmapCopy = probe.copy(Bitmap.Config.HARDWARE, false);
      probe.recycle();
      if (bitmapCopy == null) {
        needsWorkaround = true;
      }
      // Level 2 is Log.VERBOSE, which matches the Log.v call below.
      boolean loggable = Log.isLoggable(GAINMAP_CALC_TAG, 2);

      if (loggable) {
        Log.v(GAINMAP_CALC_TAG, "calculateNeedsGainmapDecodeWorkaround=" + needsWorkaround);
      }
      // A successful copy exists only to be checked, so it is released as soon as the flag is
      // known.
      if (bitmapCopy != null) {
        bitmapCopy.recycle();
      }

    }

    return needsWorkaround;
  }

  @Override
  public Object map(Object object) {
    List list = (List) object;
    switch (this.kind) {
      case 12:
        break;
      default:
        CameraFlags cameraFlags = CameraConstants.DEFAULT_CONFIG;
    }
    return null;
  }

  /**
   * SCALER_AVAILABLE_STREAM_USE_CASES exists only from API 33, so callers on older levels must not
   * reach this.
   */
  public static CameraCharacteristics.Key getScalerStreamUseCasesKey() {
    return CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES;
  }

  /**
   * Build.SOC_MANUFACTURER and Build.SOC_MODEL exist only from API 31, so these helpers need a
   * version guard at the call site.
   */
  public static String getSocManufacturer() {
    return Build.SOC_MANUFACTURER;
  }

  public static String getSocModel() {
    return Build.SOC_MODEL;
  }

}
