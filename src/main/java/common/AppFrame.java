package common;

import javax.swing.JInternalFrame;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/**
 * A document window on the application's desktop, with its own undo history. Every edit posted to
 * its undo support goes to its undo manager, then all views are refreshed.
 */
public class AppFrame extends JInternalFrame {
    private final Application application;
    private final UndoableEditSupport undoSupport = new UndoableEditSupport();
    private final UndoManager undoManager = new UndoManager();

    public AppFrame(Application application, String title) {
        super(title, true, true, true, true);
        this.application = application;
        undoSupport.addUndoableEditListener(e -> {
            undoManager.addEdit(e.getEdit());
            application.refreshViews();
        });
    }

    public Application getApplication() {
        return application;
    }

    public UndoableEditSupport getUndoSupport() {
        return undoSupport;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }
}
