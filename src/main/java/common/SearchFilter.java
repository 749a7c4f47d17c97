package common;

/**
 * The current Find pattern: a case-insensitive substring; an empty pattern matches nothing.
 */
public final class SearchFilter {
    private static String pattern = "";

    public static void setPattern(String text) {
        pattern = text == null ? "" : text.toLowerCase();
    }

    /**
     * @return whether the text contains the current pattern.
     */
    public static boolean matches(String text) {
        return !pattern.isEmpty() && text != null && text.toLowerCase().contains(pattern);
    }
}
