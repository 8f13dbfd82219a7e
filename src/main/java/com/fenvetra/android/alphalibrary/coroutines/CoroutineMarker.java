/*
 * Empty marker interface that declares no methods, so implementing it only tags a type.
 */
package com.fenvetra.android.alphalibrary.coroutines;

public interface CoroutineMarker {
}
