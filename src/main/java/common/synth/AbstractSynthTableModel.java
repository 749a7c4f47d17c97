package common.synth;

import app.an1x.voice.PacketWriter;
import common.Category;
import common.edit.SynthEdit;

import javax.swing.table.AbstractTableModel;
import javax.swing.undo.UndoableEditSupport;

/**
 * A table model over the items of one synth part. Renames and category changes are undoable.
 */
public abstract class AbstractSynthTableModel extends AbstractTableModel {
    private final UndoableEditSupport undoSupport;

    /**
     * @param host the synth whose items are shown (kept by the subclass).
     * @param undoSupport where the model's edits are posted.
     */
    protected AbstractSynthTableModel(AFile host, UndoableEditSupport undoSupport) {
        this.undoSupport = undoSupport;
    }

    public abstract SynthTableType getTableType();

    public abstract void setTableType(SynthTableType type);

    /**
     * @return the first row after the given one whose search text matches, or -1.
     */
    public abstract int findNextMatch(int row);

    /**
     * @return the first row after the given one whose name matches, or -1.
     */
    public abstract int findNextDisplayMatch(int row);

    public abstract SynthItem getItemAt(int row);

    public SynthItem getObject(int row) {
        return getItemAt(row);
    }

    public void setItemName(int row, String name) {
        SynthItem item = getItemAt(row);
        String old = item.getName();
        if (name.equals(old)) {
            return;
        }
        post(row, new SynthEdit() {
            {
                description = "rename " + item.getTypeName();
            }

            @Override
            public void redo() {
                item.setName(name);
            }

            @Override
            public void undo() {
                item.setName(old);
            }
        });
    }

    /**
     * Sets the category code of the voice at the row.
     */
    public void setItemCategory(int row, int category) {
        PacketWriter voice = (PacketWriter) getItemAt(row);
        int old = Category.parse(voice.getCategory());
        if (category == old) {
            return;
        }
        post(row, new SynthEdit() {
            {
                description = "set Category";
            }

            @Override
            public void redo() {
                voice.setCategory(category);
            }

            @Override
            public void undo() {
                voice.setCategory(old);
            }
        });
    }

    private void post(int row, SynthEdit edit) {
        edit.redo();
        undoSupport.postEdit(edit);
        fireTableRowsUpdated(row, row);
    }
}
