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
}
