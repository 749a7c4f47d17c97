package common;

/**
 * Console log: debug lines go to standard output, errors with their stack trace to standard
 * error. Callers show their own dialogs.
 */
public final class Log {
    private Log() {
    }

    public static void debug(String message) {
        System.out.println(message);
    }

    public static void error(String message, Throwable t) {
        System.err.println(message);
        if (t != null)
            t.printStackTrace();
    }
}
