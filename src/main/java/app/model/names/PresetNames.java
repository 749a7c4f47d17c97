package app.model.names;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Names of the 256 preset patterns (values 0 to 255), read from the resource preset-names.txt
 * beside this class, one name a line.
 */
public final class PresetNames {
    private static final String[] NAMES = load(PresetNames.class, "preset-names.txt");

    private PresetNames() {
    }

    public static int getCount() {
        return NAMES.length;
    }

    public static String getName(int index) {
        return NAMES[index];
    }

    /** The one-based number of a preset with three digits: 0 gives "001". */
    public static String getNumberText(int index) {
        return String.format("%03d", index + 1);
    }

    /** Reads the lines of a resource beside the given class. */
    static String[] load(Class<?> owner, String resource) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                owner.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
            return in.lines().toArray(String[]::new);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
