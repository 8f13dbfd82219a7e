/*
 * Immutable Serializable bundle of a query, its result and an uploaded image URI string, all set
 * once by the constructor. The constructor takes the arguments in a different order from the
 * fields, with the URI last.
 */
package com.fenvetra.android.alpha.fragment;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;

import java.io.Serializable;

public class HistoryFragment$HistoryParameters implements Serializable {
    private static final long serialVersionUID = 4636729876065771372L;
    public final String uploadedImageUriString;
    public final WAQuery waQueryHist;
    public final WAQueryResult waQueryResultHist;

    public HistoryFragment$HistoryParameters(WAQuery waQueryHist, WAQueryResult waQueryResultHist,
                                             String uploadedImageUriString) {
        this.uploadedImageUriString = uploadedImageUriString;
        this.waQueryHist = waQueryHist;
        this.waQueryResultHist = waQueryResultHist;
    }
}
