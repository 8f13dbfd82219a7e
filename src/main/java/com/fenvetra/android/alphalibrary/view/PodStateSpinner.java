/*
 * Spinner that turns a user's choice of pod state into a new pod query on the main fragment. The
 * PodEntry stored as the view's tag identifies the pod, and the chosen index is submitted with it.
 */
package com.fenvetra.android.alphalibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;

import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.widget.AppCompatSpinner;

import app.holders.PodEntry;

public class PodStateSpinner extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {

    /**
     * Starts true so that the first selection callback, such as the one for a spinner's initial
     * selection, is swallowed. It is a one-shot flag and must be set true again to skip another.
     */
    public boolean ignoreNextSelection = true;

    public PodStateSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
        if (ignoreNextSelection) {
            ignoreNextSelection = false;
        } else {
            FragmentActivity activity = WolframAlphaBaseApplication.getHostActivity(getContext());

            // Nothing is submitted unless the host is a WolframAlphaActivity with a main fragment
            // and the tag is a PodEntry.
            if (activity instanceof WolframAlphaActivity) {
                WolframAlphaActivity mainActivity = (WolframAlphaActivity) activity;
                WolframAlphaFragment wolframAlphaFragment = mainActivity.getMainFragment();
                Object tag = getTag();

                if (wolframAlphaFragment != null && tag != null) {
                    if (tag instanceof PodEntry) {
                        PodEntry podEntry = (PodEntry) tag;
                        wolframAlphaFragment.submitPodQuery(podEntry, index, null);
                    }
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}
}
