package com.fenvetra.android.alphalibrary.asynctask;

import com.fenvetra.alpha.WAPod;

/**
 * What a caller of WolframAlphaFragment.executeQuery/submitPodQuery gets back from its QueryTask
 * in place of the task showing the result itself.
 */
public interface QueryTask$QueryTaskInterface {
    void onQueryStarted();

    void onError(String message);

    void onSingleItem(Object item);

    void onPodLoaded(WAPod pod);
}
