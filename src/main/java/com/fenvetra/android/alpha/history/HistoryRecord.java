/*
 * Records a query, its result, the uploaded image URI, the input and assumptions, and a creation
 * time in seconds. readFrom rebuilds a lighter copy from a binary stream: the input, a one-byte
 * assumption count with that many strings, then a four-byte int time. The query, result, image URI
 * and labels stay null on such a copy.
 */
package com.fenvetra.android.alpha.history;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;

import java.io.DataInputStream;
import java.io.Serializable;
import java.util.List;

public class HistoryRecord implements Serializable {
    private static final long serialVersionUID = -4949124675576036925L;

    public static final String[] EMPTY_STRINGS = { };

    public WAQueryResult waQueryResult;
    public WAQuery waQuery;
    public String uploadedImageUriString;
    public String input;
    public String[] assumptions;
    public List<String> assumptionsLabels;
    public int dateInSeconds;


    private HistoryRecord() {
    }

    public HistoryRecord(WAQuery waQuery, WAQueryResult waQueryResult, String uploadedImageUriString) {
        this.waQueryResult = waQueryResult;
        this.waQuery = waQuery;
        this.uploadedImageUriString = uploadedImageUriString;
        final WAQueryParametersImpl waqp = (WAQueryParametersImpl)waQuery;
        this.input = waqp.getInput();
        this.assumptions = waqp.getAssumptions();
        this.assumptionsLabels = WolframAlphaBaseApplication.sharedInstance.pendingRequests.get(waQuery);
        // Milliseconds are divided by 1000 and truncated to int; for example, 5,999 ms gives 5.
        this.dateInSeconds = (int) (System.currentTimeMillis() / 1000L);
    }

    public static HistoryRecord readFrom(DataInputStream dis) {

        try {
            int size;
            final HistoryRecord rs = new HistoryRecord();

            rs.input = dis.readUTF();

            size = dis.readByte();

            if (size == 0) {
                rs.assumptions = EMPTY_STRINGS;
            } else {
                rs.assumptions = new String[size];

                for (int i = 0; i < size; i++) {
                    rs.assumptions[i] = dis.readUTF();
                }
            }

            rs.dateInSeconds = dis.readInt(); // int is 4 bytes as like as dateInSeconds

            return rs;

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Concatenates the input, the image URI if present and every assumption, with no separator.
     * For input "x", no URI and assumptions ["a","b"], the result is "xab".
     */
    public final String getFullInput() {
        final String s;

        if (assumptions.length == 0) {
            s = input + ((uploadedImageUriString == null) ? "" : uploadedImageUriString);
        } else {
            final StringBuilder sb = new StringBuilder(input);

            if (uploadedImageUriString != null) {
                sb.append(uploadedImageUriString);
            }

            for (String a : assumptions) {
                sb.append(a);
            }

            s = sb.toString();
        }

        return s;
    }
}
