/*
 * Exposes a route and lets callers cancel, report a call's IOException through onFailure, or
 * release the handle.
 */
package app.network;

import java.io.IOException;

import okhttp3.Route;
import okhttp3.internal.connection.RealCall;

public interface CodecHandle {
    Route getRoute();

    void cancel();

    void onFailure(RealCall call, IOException ioe);

    void release();
}
