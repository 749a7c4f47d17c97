package common;

import common.synth.AFile;
import common.synth.SynthItem;

import java.awt.Point;

import javax.swing.JTable;

/**
 * The one transfer in progress: where the data came from, the data itself, whether it travels by
 * drag and drop, and the drop row a table shows while a drag hovers over it.
 */
public final class TransferState {
    private static AFile sourceSynth;
    private static Object transferData;
    private static boolean dragAndDrop;
    private static SynthItem target;
    private static AFile targetSynth;
    private static Point lastLocation;
    private static JTable dropTable;
    private static int dropRow = -1;
    private static boolean dropAcceptable;
    private static boolean dropLinked;
    private static AFile clipboardSynth;
    private static Object clipboardData;

    private TransferState() {
    }

    /** Records a new transfer; synth is null when the data does not come from a file (the library). */
    public static void setSource(AFile synth, Object data, boolean dragging) {
        sourceSynth = synth;
        transferData = data;
        dragAndDrop = dragging;
        if (!dragging) {
            clipboardSynth = synth;
            clipboardData = data;
        }
    }

    /** For a clipboard paste: the data of the last cut or copy again, which a drag may have replaced. */
    public static void useClipboard() {
        setSource(clipboardSynth, clipboardData, false);
    }

    public static AFile getSourceSynth() {
        return sourceSynth;
    }

    public static Object getTransferData() {
        return transferData;
    }

    public static boolean isSourceSynth(AFile synth) {
        return synth != null && synth == sourceSynth;
    }

    public static void setDragAndDrop(boolean dragging) {
        dragAndDrop = dragging;
    }

    /** False for a clipboard paste, where a move is turned into a copy. */
    public static boolean isDragAndDrop() {
        return dragAndDrop;
    }

    public static void setTarget(SynthItem item, AFile synth) {
        target = item;
        targetSynth = synth;
    }

    /** Ends the drop display and the drag; the data stays for a later paste. */
    public static void clear() {
        dropTable = null;
        dropRow = -1;
        dropAcceptable = false;
        dropLinked = false;
        lastLocation = null;
        dragAndDrop = false;
    }

    public static void update(JTable table) {
        if (table != null) {
            table.repaint();
        }
    }

    public static Point getLastLocation() {
        return lastLocation;
    }

    /** Stores the drop state of the row under the pointer and repaints the tables concerned. */
    public static void showDropState(Point location, JTable table, int row, boolean isDrop, boolean acceptable, boolean isLinked) {
        if (dropTable != table) {
            update(dropTable);
        }
        lastLocation = location;
        dropTable = table;
        dropRow = row;
        dropAcceptable = acceptable;
        dropLinked = isLinked;
        update(table);
    }

    public static JTable getDropTable() {
        return dropTable;
    }

    public static int getDropRow() {
        return dropRow;
    }

    public static boolean isDropAcceptable() {
        return dropAcceptable;
    }

    public static boolean isDropLinked() {
        return dropLinked;
    }
}
