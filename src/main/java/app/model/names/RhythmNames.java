package app.model.names;

/**
 * Names of the rhythm track instruments, read from the resource rhythm-names.txt beside this
 * class, one name a line; the count is the number of lines.
 */
public final class RhythmNames {
    private static final String[] NAMES = PresetNames.load(RhythmNames.class, "rhythm-names.txt");

    private RhythmNames() {
    }

    public static int getCount() {
        return NAMES.length;
    }

    public static String getName(int index) {
        return NAMES[index];
    }

    /** The one-based number of an instrument with two digits: 0 gives "01". */
    public static String getNumberText(int index) {
        return String.format("%02d", index + 1);
    }
}
