package welveRio.table;

import common.edit.CopyEdit;
import common.synth.SynthItem;
import common.synth.TableAction;
import common.undo.CompoundUndo;

import java.awt.event.ActionEvent;

/**
 * Resets the selected items to their defaults, as one undoable step.
 */
final class InitialiseAction extends TableAction {
	private final SynthTable table;

	InitialiseAction(SynthTable table) {
		super(table);
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SynthItem[] items = getSelectedObjects();
		if (items.length == 0) {
			return;
		}
		CompoundUndo edit = new CompoundUndo("initialise " + items[0].getTypeName() + "s");
		for (SynthItem item : items) {
			addReset(item, edit);
		}
		edit.end();
		table.undoSupport.postEdit(edit);
	}

	/**
	 * Puts a default item into the item's slot and adds that step to the edit.
	 */
	static void addReset(SynthItem item, CompoundUndo edit) {
		SynthItem fresh = (SynthItem) item.clone();
		fresh.reset();
		CopyEdit copy = new CopyEdit(fresh, item);
		copy.redo();
		edit.addEdit(copy);
	}
}
