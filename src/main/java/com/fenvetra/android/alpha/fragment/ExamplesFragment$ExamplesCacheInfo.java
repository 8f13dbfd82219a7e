/*
 * Immutable Serializable holder of an examples string, an int time in seconds and a server
 * category, each set once by the constructor.
 */
package com.fenvetra.android.alpha.fragment;

import java.io.Serializable;

public class ExamplesFragment$ExamplesCacheInfo implements Serializable {
    private static final long serialVersionUID = 5940064258780595138L;
    public final String examplesStrings;
    public final int dateInSeconds;
    public final String serverCategory;

    public ExamplesFragment$ExamplesCacheInfo(String examplesStrings, int dateInSeconds, String serverCategory) {
        this.examplesStrings = examplesStrings;
        this.dateInSeconds = dateInSeconds;
        this.serverCategory = serverCategory;
    }
}
