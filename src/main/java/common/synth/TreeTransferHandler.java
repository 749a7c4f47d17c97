package common.synth;

import common.AppFrame;
import common.TransferState;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Copies and drags from a tree whose nodes hold SynthItems; the subclass decides what a
 * selection carries. Drops onto the tree are not taken.
 */
public abstract class TreeTransferHandler extends TransferHandler {
    private final JTree tree;
    private boolean dragging;

    /** owner is the window the tree sits in. */
    protected TreeTransferHandler(AppFrame owner, JTree tree) {
        this.tree = tree;
    }

    /** The flavours a drop onto the tree could bring; this base takes no drops. */
    protected abstract boolean isSupportedFlavor(DataFlavor flavor);

    /** What the selection whose first node is sel carries, or null for nothing. */
    protected abstract SynthItem filterSelection(SynthItem sel);

    /** Follow-up after an import into the tree; this base takes no drops. */
    protected abstract void notifyImport(SynthItem obj, String format);

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    public void exportAsDrag(JComponent c, InputEvent e, int action) {
        dragging = true;
        super.exportAsDrag(c, e, action);
        dragging = false;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return null;
        }
        Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        SynthItem data = node instanceof SynthItem ? filterSelection((SynthItem) node) : null;
        if (data == null) {
            return null;
        }
        TransferState.setSource(null, data, dragging);
        return data;
    }
}
