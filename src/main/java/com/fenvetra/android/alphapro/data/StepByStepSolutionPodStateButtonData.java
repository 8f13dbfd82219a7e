package com.fenvetra.android.alphapro.data;

import com.fenvetra.alpha.WAPodState;

import java.io.Serializable;

/** A step-by-step pod-state button: the state it asks for and the pod it belongs to. */
public final class StepByStepSolutionPodStateButtonData implements Serializable
{
    public final WAPodState waPodState;
    public final String podId;

    public StepByStepSolutionPodStateButtonData(WAPodState waPodState, String podId)
    {
        this.waPodState = waPodState;
        this.podId = podId;
    }
}
