package welveRio.table;

import common.synth.TableAction;

import java.awt.event.ActionEvent;

/**
 * Inserts as many default items as rows are selected, before the selection; the last rows fall
 * off the end. References follow as for {@link DeleteAction}; one undoable step.
 */
final class InsertAction extends TableAction {
	private final SynthTable table;

	InsertAction(SynthTable table) {
		super(table);
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DeleteAction.shiftRows(table, true);
	}
}
