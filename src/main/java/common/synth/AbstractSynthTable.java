/*
 * Base table for one synth part: it wires the model, selection, popup menu, header sorting and
 * drag and drop, while subclasses supply the per-type actions, paste rules and drop handling. Each
 * settled row selection is published to Selection as a one-based number under the table's type
 * code. Drag events are turned into row hover calls on dragOverRow, and leaving the table clears
 * the shared TransferState. setHost must be called after construction, because the transfer
 * handler and its drop listener are only installed there.
 */
package common.synth;

import common.AppFrame;
import common.AutoScroll;
import common.Selection;
import common.TransferState;
import common.synth.midi.Port;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.TooManyListenersException;

import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.undo.UndoableEditSupport;

/**
 * A table of the voices, sequences or songs of a synth, with a popup menu, header-click sorting,
 * clipboard and drag and drop. The selected row is published through {@link Selection}.
 */
public abstract class AbstractSynthTable extends JTable implements DropTargetListener, MouseListener {
    /**
     * Null until setHost runs.
     */
    public AppFrame host;
    public AbstractSynthTableModel tableModel;
    public UndoableEditSupport undoSupport;
    /**
     * Runs the table's own "cut", "copy" or "paste" action, named by the event's action command.
     */
    protected final ActionListener transferListener = e -> {
        // The command doubles as the action map key, and the same command is passed on to the
        // action.
        Action action = getActionMap().get(e.getActionCommand());
        if (action != null) {
            action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
        }
    };

    /**
     * The model is set after the table is built, so that the subclass's tableChanged already sees
     * tableModel. The AutoScroll arguments need no work: Swing scrolls the table during a drag.
     */
    protected AbstractSynthTable(AbstractSynthTableModel model, UndoableEditSupport undoSupport,
                                 AutoScroll stableAS, AutoScroll ftableAS) {
        this.tableModel = model;
        this.undoSupport = undoSupport;
        setModel(model);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Enabling drag in a headless environment throws HeadlessException, so drag stays off
        // there.
        setDragEnabled(!GraphicsEnvironment.isHeadless());
        // Drops land on a row rather than between rows.
        setDropMode(DropMode.ON);
        addMouseListener(this);
        getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                sortByColumn(e);
            }
        });
        getSelectionModel().addListSelectionListener(e -> {
            int row = getSelectedRow();
            // Waits for the selection to settle and ignores an empty selection (-1); row 0 is
            // published as number 1.
            if (!e.getValueIsAdjusting() && row >= 0) {
                Selection.set(selectionType(), row + 1);
            }
        });
    }

    /**
     * Sets the window the table lives in and installs the transfer handler, which needs it.
     */
    public void setHost(AppFrame host) {
        this.host = host;
        // The handler is created only once host is known, which the handler needs.
        TableDropHandler handler = createDropHandler();
        setTransferHandler(handler);
        // Installing a transfer handler gives the table a drop target; the handler's own listener
        // is added beside it, and a refusal is rethrown unchecked because the table cannot work
        // without it.
        DropTarget target = getDropTarget();
        if (target != null) {
            try {
                target.addDropTargetListener(handler.listener);
            } catch (TooManyListenersException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private int selectionType() {
        // These codes match the selection types in Selection: 0 voice, 10 sequence, 13 song.
        switch (tableModel.getTableType()) {
        case SEQUENCE_TABLE:
            return 10;
        case SONG_TABLE:
            return 13;
        default:
            return 0;
        }
    }

    protected abstract void transmitToEditBuffer(SynthItem item, Port port);

    /**
     * @return whether data of the flavor may be pasted at the row with the DnD action.
     */
    protected abstract boolean paste(DataFlavor flavor, int row, int action);

    protected abstract void sortByColumn(MouseEvent e);

    public abstract JPopupMenu createPopupMenu(MouseEvent e);

    protected abstract TableDropHandler createDropHandler();

    protected abstract TableAction createDeleteAction();

    protected abstract TableAction createExportEditBufferAction();

    protected abstract TableAction createExportMemoryAction();

    protected abstract TableAction createImportEditBufferAction();

    protected abstract TableAction createImportMemoryAction();

    protected abstract TableAction createInitialiseAction();

    protected abstract TableAction createInsertAction();

    protected abstract TableAction createOptionalAction();

    protected abstract SynthItem getObject(int row);

    /**
     * Pastes the data at the selected row with the DnD action.
     */
    protected abstract boolean startPaste(Transferable data, int action);

    public abstract boolean selectCurrentRow();

    protected abstract boolean canTransmit(SynthItem item, Port port, boolean showWarning);

    protected abstract void dragOverRow(DropTargetDragEvent e, int row, boolean isDrop);

    public abstract void addIndexRanges(JComboBox cb);

    public abstract void transmitMemoryToEditBuffer(Port port);

    public AbstractSynthTableModel getObjectTableModel() {
        return tableModel;
    }

    protected boolean isOverRow(MouseEvent e) {
        return rowAtPoint(e.getPoint()) != -1;
    }

    protected void scrollToRow(int row) {
        // A row of -1 is clamped to the first row.
        scrollRectToVisible(getCellRect(Math.max(row, 0), 0, true));
    }

    protected boolean isCutEnabled() {
        return isCopyEnabled();
    }

    protected boolean isCopyEnabled() {
        return getSelectedRowCount() > 0;
    }

    protected boolean isPasteEnabled() {
        int row = getSelectedRow();
        if (row < 0) {
            return false;
        }
        // Puts the last cut or copy back as the transfer source before testing, because a drag may
        // have replaced it.
        TransferState.useClipboard();
        for (DataFlavor f : Toolkit.getDefaultToolkit().getSystemClipboard().getAvailableDataFlavors()) {
            // A clipboard paste is tried as a copy; paste is enabled as soon as any offered flavor
            // fits the selected row.
            if (paste(f, row, DnDConstants.ACTION_COPY)) {
                return true;
            }
        }
        return false;
    }

    private void showPopup(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        // Right-clicking an unselected row selects just that row; a click inside the current
        // selection keeps it.
        if (row >= 0 && !isRowSelected(row)) {
            changeSelection(row, 0, false, false);
        }
        JPopupMenu menu = createPopupMenu(e);
        // An empty menu is not shown.
        if (menu.getComponentCount() > 0) {
            menu.show(this, e.getX(), e.getY());
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Popup triggers arrive on press on some platforms and on release on others, so both are
        // checked.
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    private void dragAt(DropTargetDragEvent e) {
        int row = rowAtPoint(e.getLocation());
        // Hovering outside every row gives -1 and is ignored; the earlier drop display stays.
        if (row >= 0) {
            dragOverRow(e, row, false);
        }
    }

    @Override
    public void dragEnter(DropTargetDragEvent e) {
        dragAt(e);
    }

    @Override
    public void dragOver(DropTargetDragEvent e) {
        dragAt(e);
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent e) {
        dragAt(e);
    }

    @Override
    public void dragExit(DropTargetEvent e) {
        // Clearing drops the stored drop row, and the repaint removes this table's highlight of
        // it.
        TransferState.clear();
        TransferState.update(this);
    }

    /**
     * The transfer handler imports the data.
     */
    @Override
    public void drop(DropTargetDropEvent e) {
    }
}
