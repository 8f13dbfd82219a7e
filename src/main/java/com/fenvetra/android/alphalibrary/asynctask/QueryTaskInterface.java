/*
 * Callback contract for query output: it receives pods, subpods and text, plus a completion call,
 * and extends Serializable.
 */
package com.fenvetra.android.alphalibrary.asynctask;

import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WASubpod;

import java.io.Serializable;

public interface QueryTaskInterface extends Serializable {
  public void onPod(WAPod pod);
  public void onSubpod(WASubpod subpod);
  public void onText(String text);  
  public void onFinished();
}
