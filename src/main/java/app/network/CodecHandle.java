package app.network;

import java.io.IOException;

import ua.z_2;

import ya.r_2;

public interface CodecHandle {
    z_2 getRoute();

    void cancel();

    /**
     * Receives the call together with the IOException passed in for it.
     */
    void onFailure(r_2 call, IOException ioe);

    void release();
}
