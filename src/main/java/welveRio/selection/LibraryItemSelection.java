package welveRio.selection;

import common.synth.SynthList;
import library.LibraryItem;

import java.awt.datatransfer.DataFlavor;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Several library entries of one kind, carried by copy and drag from the library tree; the kind is
 * that of the first entry selected, entries of another kind are left out.
 */
public class LibraryItemSelection extends SynthList {
    public static final DataFlavor FLAVOR = new DataFlavor(LibraryItemSelection.class, "Library Entries");

    public LibraryItemSelection(TreePath[] paths) {
        super(null, 0);
        flavors[0] = FLAVOR;
        for (TreePath path : paths) {
            Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (node instanceof LibraryItem && (getChildCount() == 0 || getChild(0).getClass() == node.getClass())) {
                addChild((LibraryItem) node);
            }
        }
    }

    /** Whether data is a selection of entries of that kind (VoiceEntry, SequenceEntry, SongEntry). */
    public static boolean holds(Object data, Class<? extends LibraryItem> kind) {
        return data instanceof LibraryItemSelection && kind.isInstance(((LibraryItemSelection) data).getChild(0));
    }

    @Override
    public String getTypeName() {
        return "Library Entries";
    }
}
