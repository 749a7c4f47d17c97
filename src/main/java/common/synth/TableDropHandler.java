package common.synth;

import common.AppFrame;
import common.TransferState;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Copy, cut, paste and drag and drop of the rows of a synth table. The data goes through
 * {@link TransferState}; the table decides what may be pasted where and does the paste.
 */
public abstract class TableDropHandler extends TransferHandler {
    final AbstractSynthTable table;
    final DropTargetListener listener;
    private boolean dragging;

    /**
     * @param table the table served.
     * @param host the table's window.
     * @param listener told of drag movements over the table (for the drop feedback).
     */
    protected TableDropHandler(AbstractSynthTable table, AppFrame host, DropTargetListener listener) {
        this.table = table;
        this.listener = listener;
    }

    /**
     * @return the transferable for several selected items.
     */
    protected abstract Transferable createSelection(SynthItem[] items);

    @Override
    public int getSourceActions(JComponent c) {
        return COPY_OR_MOVE;
    }

    @Override
    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        dragging = true;
        super.exportAsDrag(comp, e, action);
    }

    @Override
    public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
        dragging = false;
        super.exportToClipboard(comp, clip, action);
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
            return null;
        }
        SynthItem[] items = new SynthItem[rows.length];
        for (int i = 0; i < rows.length; i++) {
            items[i] = table.getObject(rows[i]);
        }
        Transferable data = items.length == 1 ? items[0] : createSelection(items);
        TransferState.setSource(items[0].getSynth(), data, dragging);
        return data;
    }

    /**
     * A cut to the clipboard deletes the rows once they are copied; the cut items then stand in
     * no part, so a paste may cover the rows they left.
     */
    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        if (action == MOVE && !dragging) {
            table.createDeleteAction().actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "cut"));
            for (SynthItem item : data instanceof SynthList ? ((SynthList) data).getObjects() : new SynthItem[] {(SynthItem) data}) {
                item.parent = null;
            }
        }
    }

    @Override
    public boolean canImport(TransferSupport s) {
        if (!s.isDrop()) {
            TransferState.useClipboard();
        }
        int row = s.isDrop() ? ((JTable.DropLocation) s.getDropLocation()).getRow() : table.getSelectedRow();
        int action = s.isDrop() ? s.getDropAction() : DnDConstants.ACTION_COPY;
        for (DataFlavor f : s.getDataFlavors()) {
            if (table.paste(f, row, action)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean importData(TransferSupport s) {
        if (!canImport(s)) {
            return false;
        }
        int action = DnDConstants.ACTION_COPY;
        if (s.isDrop()) {
            table.changeSelection(((JTable.DropLocation) s.getDropLocation()).getRow(), 0, false, false);
            action = s.getDropAction();
        }
        TransferState.setDragAndDrop(s.isDrop());
        return table.startPaste(s.getTransferable(), action);
    }
}
