/*
 * Translates transport Priority values to integers and back, using two lookup tables filled once
 * in the static initializer.
 */
package app.transport.priority;

import android.util.SparseArray;

import app.insets.IdGenerator;

import com.google.android.datatransport.Priority;

import java.util.HashMap;
import java.util.Set;

public abstract class PriorityMapping {
    public static final HashMap valueByPriority = new HashMap<>();
    public static final SparseArray priorityByValue = new SparseArray<>();

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);
        // The reverse table is built from the forward one, so one pair in valueByPriority covers
        // both directions: DEFAULT and 0, VERY_LOW and 1, HIGHEST and 2.
        for (Priority priority : (Set<Priority>) valueByPriority.keySet()) {
            priorityByValue.append(((Integer) valueByPriority.get(priority)).intValue(), priority);
        }
    }

    /**
     * Throws IllegalStateException for a priority that is not in the table, including null.
     */
    public static int toValue(Priority priority) {
        Integer num = (Integer) valueByPriority.get(priority);
        if (num != null) {
            return num.intValue();
        }
        throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
    }

    /**
     * Any value other than 0, 1 or 2 throws IllegalArgumentException; fromValue(3), for example,
     * throws.
     */
    public static Priority fromValue(int value) {
        Priority priority = (Priority) priorityByValue.get(value);
        if (priority != null) {
            return priority;
        }
        throw new IllegalArgumentException(IdGenerator.appendNumber(value, "Unknown Priority for value "));
    }
}
