package common.undo;

import javax.swing.UIManager;
import javax.swing.undo.CompoundEdit;

/**
 * A named group of edits that are undone and redone as one step. The edits are already
 * applied when they are added.
 */
public class CompoundUndo extends CompoundEdit {
    private final String name;

    public CompoundUndo(String name) {
        this.name = name;
    }

    /** The flag's meaning is not known; nothing depends on it. */
    public CompoundUndo(String name, boolean flag) {
        this(name);
    }

    @Override
    public String getPresentationName() {
        return name;
    }

    @Override
    public String getUndoPresentationName() {
        return UIManager.getString("AbstractUndoableEdit.undoText") + " " + name;
    }

    @Override
    public String getRedoPresentationName() {
        return UIManager.getString("AbstractUndoableEdit.redoText") + " " + name;
    }
}
