package welveRio.table;

import welveRio.paste.VoicePaster;
import common.synth.TableAction;
import common.undo.CompoundUndo;
import common.undo.SortEdit;

import java.awt.event.ActionEvent;

/**
 * Sorts the voices by name; songs keep pointing at the same voices. One undoable step.
 */
final class SortByNameAction extends TableAction {
	private final SynthTable table;

	SortByNameAction(SynthTable table) {
		super(table);
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		sortVoices(table, 0, "Name");
	}

	/**
	 * Sorts the voices as a click on the column header does: option 0 by name, 1 by category.
	 */
	static void sortVoices(SynthTable table, int option, String column) {
		CompoundUndo edit = new CompoundUndo("sort Voices by " + column);
		SortEdit sortEdit = new SortEdit(table.synth.getVoices(), option);
		sortEdit.redo();
		edit.addEdit(sortEdit);
		VoicePaster.addSortEdits(table.synth, sortEdit.getOrder(), table.synth.getVoices().getObjects(), edit);
		edit.end();
		table.undoSupport.postEdit(edit);
	}
}
