package welveRio.table;

import common.AppFrame;
import common.synth.EntryTable;
import library.Library;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Shows the library: Voices, Sequences and Songs, each with its entries. Entries are copied or
 * dragged from here into a file's table.
 */
public class SynthTree extends JTree {
	private final Library library;

	public SynthTree(Library library, AppFrame owner) {
		super(new DefaultTreeModel(null));
		this.library = library;
		setDragEnabled(true);
		setTransferHandler(new SelectionTransferFilter(this, owner, this));
		refresh();
	}

	/** Rebuilds the tree from the library, every branch open. */
	public void refresh() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Library");
		root.add(branch("Voices", library.getVoiceEntries()));
		root.add(branch("Sequences", library.getSequenceEntries()));
		root.add(branch("Songs", library.getSongEntries()));
		((DefaultTreeModel) getModel()).setRoot(root);
		for (int row = 0; row < getRowCount(); row++) {
			expandRow(row);
		}
	}

	private static DefaultMutableTreeNode branch(String name, EntryTable entries) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
		for (int id = 0; id < entries.size(); id++) {
			node.add(new DefaultMutableTreeNode(entries.get(id), false));
		}
		return node;
	}
}
