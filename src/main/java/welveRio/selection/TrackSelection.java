package welveRio.selection;

import common.synth.SynthList;
import library.SequenceEntry;

import java.awt.datatransfer.DataFlavor;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Several sequences, carried by cut, copy and drag (from a table or the library tree), or queued
 * for copying along with voices (PasteCopyHandler.copyAcross); the sequences stay in their list.
 */
public class TrackSelection extends SynthList {
    public static final DataFlavor FLAVOR = new DataFlavor(TrackSelection.class, "Sequences");

    public TrackSelection() {
        super(null, 0);
        flavors[0] = FLAVOR;
    }

    /** The sequences stored in the library entries at these paths of the library tree. */
    public TrackSelection(TreePath[] paths) {
        this();
        for (TreePath path : paths) {
            Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (node instanceof SequenceEntry) {
                addChild(((SequenceEntry) node).getItem());
            }
        }
    }

    /** Position of the last queued sequence with that name (the one just added), or -1. */
    public int indexOf(String name) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChild(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getTypeName() {
        return "Sequences";
    }
}
