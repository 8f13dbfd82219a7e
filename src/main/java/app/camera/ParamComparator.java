package app.camera;

import java.util.Comparator;

/**
 * Orders name/value pairs by name, then by value (kind 3: the order a query is signed in).
 */
public final class ParamComparator implements Comparator<String[]> {
    public final int kind;

    public ParamComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(String[] first, String[] second) {
        int byName = first[0].compareTo(second[0]);
        return byName != 0 ? byName : first[1].compareTo(second[1]);
    }
}
