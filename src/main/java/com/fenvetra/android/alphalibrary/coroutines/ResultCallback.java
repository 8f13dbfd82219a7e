/*
 * Single-method callback that hands over one result typed only as Object.
 */
package com.fenvetra.android.alphalibrary.coroutines;

public interface ResultCallback {
  void onResult(Object result);
}
