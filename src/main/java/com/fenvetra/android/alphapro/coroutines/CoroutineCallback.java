package com.fenvetra.android.alphapro.coroutines;

/**
 * Receives a WolframAlphaProConnectCoroutine's progress on the main thread: onPreExecute before
 * the request, then onResult with the response or a WAException.
 */
public interface CoroutineCallback {
    default void onPreExecute() {
    }

    void onResult(Object result);
}
