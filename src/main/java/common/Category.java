package common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Voice category labels, read from the resource categories.txt beside this class (one label a
 * line; line n is the label of category code n).
 */
public final class Category {
    private static final String[] LABELS = load();

    /** The number of categories. */
    public static final int COUNT = LABELS.length;

    private Category() {
    }

    /** The label of a category code; a code outside the list gives "?". */
    public static String get(int code) {
        return code >= 0 && code < COUNT ? LABELS[code] : "?";
    }

    /** The category code of a label, or -1 for a label that is not in the list. */
    public static int parse(String label) {
        for (int i = 0; i < COUNT; i++) {
            if (LABELS[i].equals(label))
                return i;
        }
        return -1;
    }

    private static String[] load() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Category.class.getResourceAsStream("categories.txt"), StandardCharsets.UTF_8))) {
            return in.lines().toArray(String[]::new);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
