/*
 * Behaviour is chosen by an integer kind and an untyped payload that each case casts. sendRequest
 * posts a gzip-compressed JSON log request over HTTP and returns a status, redirect and value
 * result. map forwards a Long to the payload's encoder. d either hands the latest image to a
 * consumer (kind 3) or counts a frame. attachCompleter wires a future completer into the payload's
 * work and returns a debug label.
 */
package app.camera.capture;

import android.util.Log;

import androidx.camera.core.impl.i2_2;
import androidx.camera.core.impl.k1_2;

import app.async.DispatchTask;
import app.camera2.ActivityRunnable;
import app.camera2.CameraLog;
import app.camera2.CapturedImage;
import app.camera2.FrameCounter;
import app.concurrent.CompleterAttacher;
import app.concurrent.FutureHolder;
import app.data.DataFetcher;
import app.function.ValueMapper;
import app.future.ImmediateFutures;
import app.future.ListenableFuture;
import app.media.MediaSource;
import app.net.HistoryStore;
import app.net.encode.EncoderConfig;
import app.net.encode.JsonEncoder;
import app.net.model.LogRequest;
import app.net.model.ResponseParser;
import app.transport.TransportConfig;
import core.TypedHolder;

import com.google.android.gms.internal.mlkit_vision_common.a6_2;
import com.google.android.gms.internal.mlkit_vision_common.e6_2;
import com.google.android.gms.internal.mlkit_vision_common.m7_2;
import com.google.android.gms.internal.mlkit_vision_common.w6_2;
import com.google.firebase.encoders.EncodingException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class TaskDispatcher implements CompleterAttacher, k1_2, ValueMapper {
  public final int kind;
  public final Object payload;

  public TaskDispatcher(int kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
  }

  /**
   * Only the stream holder is stored as the payload; kind 5 selects the stream-update branch of
   * attachCompleter.
   */
  public TaskDispatcher(androidx.camera.video.e_2 videoCaptureSource, i2_2 streamHolder) {
    this.kind = 5;
    this.payload = streamHolder;
  }

  /**
   * The payload must be a TransportConfig here; the request info supplies the URL, an optional API
   * key and the body. The result holds a status code, an optional redirect URL and a value parsed
   * from the response, or 0 when nothing is parsed.
   */
  public androidx.camera.core.impl.j0_2 sendRequest(HistoryStore requestInfo) throws IOException {
    TransportConfig transportConfig = (TransportConfig) payload;
    URL url = (URL) requestInfo.url;
    String str = "CctTransportBackend";
    String logTag = "TRuntime.".concat(str);
    // Level 4 is Log.INFO.
    if (Log.isLoggable(logTag, 4)) {
      Log.i(logTag, String.format("Making request to: %s", url));
    }
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    // The connect timeout is fixed at 30000 ms (30 s); the read timeout comes from the transport
    // configuration.
    connection.setConnectTimeout(30000);
    connection.setReadTimeout(transportConfig.readTimeout);
    connection.setDoOutput(true);
    // Redirects are not followed automatically, so 301, 302 and 307 are returned with their
    // Location for the caller to handle.
    connection.setInstanceFollowRedirects(false);
    connection.setRequestMethod("POST");
    connection.setRequestProperty(
            "User-Agent", "datatransport/3.1.8 android/");
    // This header declares a gzip body, which is why the writer below wraps the connection stream
    // in a GZIPOutputStream.
    connection.setRequestProperty("Content-Encoding", "gzip");
    connection.setRequestProperty("Content-Type", "application/json");
    connection.setRequestProperty("Accept-Encoding", "gzip");
    String apiKey = (String) requestInfo.apiKey;
    // With a null key the header is left off entirely.
    if (apiKey != null) {
      connection.setRequestProperty("X-Goog-Api-Key", apiKey);
    }
    // Resources close in reverse order, so the gzip trailer is written before the connection
    // stream closes; getResponseCode must come after this block so the whole body has been sent.
    try (OutputStream outputStream = connection.getOutputStream();
        GZIPOutputStream gzipStream = new GZIPOutputStream(outputStream)) {
      TypedHolder typedHolder =
              transportConfig.holder;
      LogRequest logRequest = (LogRequest) requestInfo.body;
      final EncoderConfig encoderConfig =
              ((EncoderConfig) typedHolder.payload);
      BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gzipStream));
      JsonEncoder jsonDataEncoderContext = new JsonEncoder(bufferedWriter, encoderConfig.mode, encoderConfig.first, encoderConfig.second, encoderConfig.third);
      jsonDataEncoderContext.encode(logRequest);
      jsonDataEncoderContext.finish();
      // Flushing pushes the buffered JSON text into the gzip stream before it closes; without this
      // the body could be truncated.
      jsonDataEncoderContext.out.flush();
    } catch (ConnectException | UnknownHostException e) {
      e6_2.b(str, "Couldn't open connection, returning with 500", e);
      return new androidx.camera.core.impl.j0_2(500, null, 0L);
    } catch (EncodingException | IOException e) {
      e6_2.b(str, "Couldn't encode request, returning with 400", e);
      return new androidx.camera.core.impl.j0_2(400, null, 0L);
    }
    // Exceptions after the body is sent, such as from getResponseCode, are not caught here and
    // propagate as IOException.
    int responseCode = connection.getResponseCode();
    if (Log.isLoggable(logTag, 4)) {
      Log.i(logTag, String.format("Status Code: %d", responseCode));
    }

    e6_2.a(str, "Content-Type: %s", connection.getHeaderField("Content-Type"));
    final String fmt = "Content-Encoding";
    e6_2.a(str, "Content-Encoding: %s", connection.getHeaderField(fmt));
    // For example, a 302 with a Location header gives a result carrying 302 and that URL; an
    // invalid header makes new URL throw MalformedURLException.
    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
      return new androidx.camera.core.impl.j0_2(responseCode, new URL(connection.getHeaderField("Location")), 0L);
    }
    // Any other non-200 status, such as 404, returns that code without reading the body.
    if (responseCode != 200) {
      return new androidx.camera.core.impl.j0_2(responseCode, null, 0L);
    }
    // The body is gunzipped only when the response Content-Encoding is exactly gzip; otherwise the
    // raw stream is parsed.
    try (InputStream inputStream = connection.getInputStream();
        InputStream bodyStream = "gzip".equals(connection.getHeaderField(fmt))
            ? new GZIPInputStream(inputStream)
            : inputStream) {
      return new androidx.camera.core.impl.j0_2(responseCode, null,
              ResponseParser.parse(new BufferedReader(new InputStreamReader(bodyStream))).value);
    }
  }

  @Override
  public Object map(Object obj) {
    // A non-Long input throws ClassCastException here.
    return ((androidx.camera.video.internal.encoder.e_2) payload).l((Long) obj);
  }

  @Override
  public void d(androidx.camera.core.impl.l1_2 imageReference) {
    // Kind 3 passes a non-null image to the consumer, and an IllegalStateException while acquiring
    // is logged and swallowed, which drops that frame. Any other kind bumps the frame count under
    // the counter's lock, then notifies outside the lock.
    switch (this.kind) {
      case 3:
        ZslControl zslControlProcessor = (ZslControl) payload;
        zslControlProcessor.getClass();
        try {
          CapturedImage capturedImage = imageReference.e();
          if (capturedImage != null) {
            zslControlProcessor.consumer.accept(capturedImage);
          }
        } catch (IllegalStateException e) {
          CameraLog.error("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.getMessage());
        }
        break;
      default:
        FrameCounter frameRateListenerProvider = (FrameCounter) payload;
        synchronized (frameRateListenerProvider.lock) {
          frameRateListenerProvider.count++;
        }
        frameRateListenerProvider.notifyFrame(imageReference);
        break;
    }
  }

  @Override
  public Object attachCompleter(androidx.concurrent.futures.b_2 completerHandle) {
    String str;
    // Each case hands the completer to code that will finish it later and returns a label; kind 5
    // returns early with its own label.
    switch (this.kind) {
      case 0:
        CameraPresenceTask cameraFactoryProvider = (CameraPresenceTask) payload;
        cameraFactoryProvider.executor.execute(new DispatchTask(cameraFactoryProvider, 19, completerHandle));
        str = "FetchData for CameraAvailability";
        break;
      case 1:
        androidx.camera.camera2.internal.m_2 synchronizedCaptureSessionBase = (androidx.camera.camera2.internal.m_2) payload;
        synchronized (synchronizedCaptureSessionBase.a) {
          a6_2.f("Release completer expected to be null", synchronizedCaptureSessionBase.l == null);
          synchronizedCaptureSessionBase.l = completerHandle;
          str = "Release[session=" + synchronizedCaptureSessionBase + "]";
        }
        break;
      case 2:
        CameraCaptureCallbacks runnable = (CameraCaptureCallbacks) payload;
        runnable.executor.execute(new DispatchTask(runnable, 20, completerHandle));
        str = "triggerAePrecapture";
        break;
      case 5:
        i2_2 varStreamHolder = (i2_2) payload;
        String pendingStreamUpdateTag = "androidx.camera.video.VideoCapture.streamUpdate";
        ((androidx.camera.core.impl.v1_2) varStreamHolder.b.g).a.put(pendingStreamUpdateTag, Integer.valueOf(completerHandle.hashCode()));
        // One AtomicBoolean is shared by the media source and by the listener added to the
        // completer.
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        MediaSource videoCaptureCallback = new MediaSource(atomicBoolean, completerHandle, varStreamHolder);
        completerHandle.a(new androidx.camera.core.impl.a_2(atomicBoolean, varStreamHolder, videoCaptureCallback, 15), w6_2.a());
        varStreamHolder.b.b(videoCaptureCallback);
        return String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate", Integer.valueOf(completerHandle.hashCode()));
      case 6:
        CaptureRequestTracker repeatingRequestFrameCallback = (CaptureRequestTracker) payload;
        repeatingRequestFrameCallback.completer = completerHandle;
        str = "RequestCompleteListener[" + repeatingRequestFrameCallback + "]";
        break;
      case 7:
        androidx.camera.core.b_2 cameraX = (androidx.camera.core.b_2) payload;
        cameraX.n.e();
        androidx.camera.core.impl.n0_2 registry = cameraX.a;
        ListenableFuture shutdownFuture;
        // Under the registry lock, no remaining entries means the pending future is reused, or an
        // immediate null future is used. Otherwise the future is created once, every entry is
        // copied into the second collection, each entry's future gets a listener, and the map is
        // cleared. A repeated call therefore finds the map empty and returns the same future.
        synchronized (registry.a) {
          if (registry.b.isEmpty()) {
            shutdownFuture = registry.d;
            if (shutdownFuture == null) {
              shutdownFuture = ImmediateFutures.NULL_FUTURE;
            }
          } else {
            FutureHolder future = registry.d;
            if (future == null) {
              future = m7_2.a(new androidx.camera.core.impl.m0_2(0, registry));
              registry.d = future;
            }
            registry.c.addAll(registry.b.values());
            for (final androidx.camera.core.impl.f0_2 useCaseHandle : (Collection<androidx.camera.core.impl.f0_2>) registry.b.values()) {
              useCaseHandle.d().addListener(new androidx.activity.o_2(registry, 3, useCaseHandle), w6_2.a());
            }
            registry.b.clear();
            shutdownFuture = future;
          }
        }
        // Whichever branch produced the future, the completer goes to a task on cameraX's executor
        // once that future completes.
        shutdownFuture.addListener(new ActivityRunnable(cameraX, 0, completerHandle), cameraX.d);
        str = "CameraX shutdownInternal";
        break;
      default:
        // The default branch covers every kind other than 0, 1, 2, 5, 6 and 7 and treats the
        // payload as a DataFetcher.
        DataFetcher networkRequest = (DataFetcher) payload;
        networkRequest.context.executor.execute(new ActivityRunnable(networkRequest, 9, completerHandle));
        str = "fetchData";
        break;
    }
    return str;
  }

  }
