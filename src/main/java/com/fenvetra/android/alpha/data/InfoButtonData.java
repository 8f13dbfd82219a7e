/*
 * Immutable Serializable pair of a pod title and an info type, both set once by the constructor.
 */
package com.fenvetra.android.alpha.data;

import java.io.Serializable;

public class InfoButtonData implements Serializable {
    private static final long serialVersionUID = 8610897080973044049L;

    public final String podTitle;
    public final String infoType;

    public InfoButtonData(String podTitle, String infoType) {
        this.podTitle = podTitle;
        this.infoType = infoType;
    }
}
