package com.fenvetra.android.alphapro.mathdetectionmodel;

import com.fenvetra.android.alphapro.WolframAlphaProApplication;

/**
 * Shared instances used by the math detection.
 */
public abstract class MathDetectionHolder {
	/** Shared math detection model */
	public final static MathDetectionModel helper = new MathDetectionModel();
	/** The application instance */
	public final static WolframAlphaProApplication application = WolframAlphaProApplication.instance;
}
