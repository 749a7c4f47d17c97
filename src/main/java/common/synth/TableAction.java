package common.synth;

import common.BackgroundTask;
import common.synth.midi.Port;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * A command on the selected rows of a synth table.
 */
public abstract class TableAction extends AbstractAction {
    private final AbstractSynthTable table;

    protected TableAction(AbstractSynthTable table) {
        this.table = table;
    }

    /**
     * @return the items of the selected rows, in row order.
     */
    protected SynthItem[] getSelectedObjects() {
        int[] rows = table.getSelectedRows();
        SynthItem[] items = new SynthItem[rows.length];
        for (int i = 0; i < rows.length; i++) {
            items[i] = table.getObject(rows[i]);
        }
        return items;
    }

    /**
     * @return the MIDI port stored as client property "Port" on the menu item that fired the event.
     */
    protected static Port getPort(ActionEvent e) {
        return (Port) ((JComponent) e.getSource()).getClientProperty("Port");
    }

    /**
     * Runs the edit's redo in the background (it may talk MIDI and show a progress monitor), then
     * posts it to the table's undo support on the event thread.
     */
    protected void redoInBackground(UndoableEdit edit) {
        UndoableEditSupport undoSupport = table.undoSupport;
        new BackgroundTask(table.host.getApplication()) {
            private boolean redone;

            @Override
            public void work() {
                edit.redo();
                redone = true;
            }

            @Override
            public void done() {
                if (redone) {
                    undoSupport.postEdit(edit);
                }
            }
        }.execute();
    }
}
