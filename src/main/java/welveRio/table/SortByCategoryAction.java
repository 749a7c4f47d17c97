package welveRio.table;

import common.synth.TableAction;

import java.awt.event.ActionEvent;

/**
 * Sorts the voices by category; songs keep pointing at the same voices. One undoable step.
 */
final class SortByCategoryAction extends TableAction {
	private final SynthTable table;

	SortByCategoryAction(SynthTable table) {
		super(table);
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SortByNameAction.sortVoices(table, 1, "Category");
	}
}
