package common;

/**
 * The item last selected in a table. Types: 0 voice, 10 sequence, 13 song; numbers are one-based.
 */
public final class Selection {
    private static int type;
    private static int number;

    public static int getType() {
        return type;
    }

    public static int getNumber() {
        return number;
    }

    public static void set(int selectionType, int selectionNumber) {
        type = selectionType;
        number = selectionNumber;
    }
}
