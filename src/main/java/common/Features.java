package common;

/**
 * Switches for optional menu items; every feature is on in this version.
 */
public final class Features {
    /**
     * @return whether the "Export to ..." items are offered.
     */
    public static boolean isExportEnabled() {
        return true;
    }

    /**
     * @return whether "Add to Library" is offered.
     */
    public static boolean isLibraryEnabled() {
        return true;
    }
}
