package app.insets;

/**
 * String building helpers.
 */
public final class IdGenerator {
    private IdGenerator() {
    }

    public static StringBuilder startBuilder(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** A list item's id: the prefix followed by the index, e.g. "HISTORY_HEADER_ITEM_3". */
    public static String makeId(int index, String prefix) {
        return prefix + index;
    }
}
