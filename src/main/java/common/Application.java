package common;

import javax.swing.JDesktopPane;

/**
 * The program's main view: a desktop that holds one window per open document. It is a
 * JDesktopPane rather than a JFrame, because a JFrame cannot carry the static {@link #getTitle()}
 * (Frame.getTitle() is an instance method); the subclass places it in its own frame.
 */
public abstract class Application extends JDesktopPane {
    /**
     * @return the program name, used in dialog titles.
     */
    public static String getTitle() {
        return "an1x.Factory";
    }

    /**
     * Refreshes every open table and the library view.
     */
    public abstract void refreshViews();
}
