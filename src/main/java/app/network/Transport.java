/*
 * Declares the steps for exchanging a request and response: writing request headers, opening and
 * flushing a body sink, reading response headers and a length, and opening a response source.
 */
package app.network;

import java.io.IOException;

import kb.r_2;
import kb.s_2;
import kb.t_2;

import app.camera.capture.g1_2;

import ua.v_2;
import ua.w_2;

public interface Transport {
    boolean isHealthy();

    s_2 getBodySink();

    CodecHandle getStreamHandle();

    r_2 openSink(g1_2 request, long length);

    void flushRequest();

    void cancel();

    void writeRequestHeaders(g1_2 request) throws IOException;

    void prepare();

    v_2 readResponseHeaders(boolean expectContinue) throws IOException;

    long reportLength(w_2 response);

    t_2 openSource(w_2 response);
}
